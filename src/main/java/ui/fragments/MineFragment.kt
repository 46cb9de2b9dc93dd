/*
 * Shows the account page: a vertical list of menu entries plus the user's organization and staff
 * name. bindViews finds the views and attaches a MineMenuAdapter to the list. setupListeners and
 * initData both use that adapter, so bindViews must run before them. initData fills the adapter
 * from MineRepository and the labels from the application's user. A tapped row opens the video,
 * about or account screen according to its position.
 */
package ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentatec.animal.R
import com.fentatec.animal.data.MineRepository
import com.fentatec.animal.ui.activity.AboutActivity
import com.fentatec.animal.ui.activity.AccountActivity
import com.fentatec.animal.ui.activity.VideoActivity
import com.fentatec.animal.ui.adapter.MineMenuAdapter
import com.fentatec.animal.ui.base.BaseFragment
import com.fentatec.animal.ui.base.MyApplication

class MineFragment : BaseFragment() {


    private var param1: String? = null
    private var param2: String? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var mineMenuAdapter: MineMenuAdapter

    private lateinit var tvOrg: TextView
    private lateinit var tvName: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        tvOrg = view.findViewById(R.id.tv_org)
        tvName = view.findViewById(R.id.tv_doctor_name)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        mineMenuAdapter = MineMenuAdapter(mContext, R.layout.item_menu_mine)
        recyclerView.adapter = mineMenuAdapter

    }

    override fun setupListeners() {
        // Dispatch depends only on row position, so it must match the order that
        // MineRepository.getMenuList returns; for example, position 1 opens AboutActivity, and
        // positions past 2 do nothing.
        mineMenuAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> openVideoActivity()
                1 -> AboutActivity.LAUNCHER.start(mActivity)
                2 -> AccountActivity.LAUNCHER.start(mActivity)
            }
        }
    }

    private fun openVideoActivity() {
        VideoActivity.start(mActivity)
    }

    override fun initData() {
        mineMenuAdapter.setList(MineRepository.getMenuList(mContext))
        // Reads the user through the MyApplication singleton; when it is null, both labels keep
        // their layout text.
        val mUser = MyApplication.instance.user
        mUser?.let {
            val license = it.hospName
            val doctorName = it.staffName
            tvOrg.text = license
            tvName.text = doctorName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
