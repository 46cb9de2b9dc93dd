/*
 * Builds the styled label lines for a single pet's detail record held in a PetInfo. It follows the
 * same pattern as the list-row formatter but reads petAge, petName and petOwnerPhone, and it adds
 * a report-time line. Each method formats a localized string with the stored value or "--",
 * appends it to a fresh SpannableStringBuilder, and bolds from the end of the matching title to
 * the end of the text. The species code and label arrays load lazily and are read as a parallel
 * pair by displaySpecies and speciesOrDefault. No method mutates shared state, so calls can repeat
 * in any order.
 */
package com.fentatec.animal.models

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.fentatec.animal.R
import java.util.Locale
import com.blankj.utilcode.util.StringUtils

/**
 * All text comes from resources resolved through this context, so the output follows the context's
 * current locale and configuration.
 */
class PetInfoViewModel(
    val context: Context,
    val petInfo: PetInfo
) {
    /**
     * Species codes are read once on first use, and their order must match categoryText entry for
     * entry.
     */
    private val categoryValue: IntArray by lazy {
        context.resources.getIntArray(R.array.arr_species_value)
    }

    /**
     * Labels for the species codes; an index is taken from categoryValue before this array is
     * read.
     */
    private val categoryText: Array<String> by lazy {
        context.resources.getStringArray(R.array.arr_species_text)
    }

    // Unknown species fall back to 100
    val speciesOrDefault: Int
        get() = if (categoryValue.contains(
                petInfo.species
            )
        ) petInfo.species else 100

    fun displayAge(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val ageString: String
        // petAge is in months, and zero is treated as unknown and shown as "--".
        if (petInfo.petAge == 0) {
            ageString =
                String.format(context.getString(R.string.age), "--")
        } else if (petInfo.petAge < 12) {
            ageString = String.format(
                context.getString(R.string.pet_age_m),
                petInfo.petAge
            )
        } else {
            // Whole years and leftover months: 30 months gives 2 and 6, while 36 gives 3 and 0 and
            // uses the years-only string.
            val year = petInfo.petAge / 12
            val month = petInfo.petAge % 12
            if (month == 0) {
                ageString = String.format(
                    context.getString(R.string.pet_age_y),
                    year
                )
            } else {
                ageString = String.format(
                    context.getString(R.string.pet_age),
                    year,
                    month
                )
            }
        }
        spannableStringBuilder.append(ageString)
        // The bold span runs from the title's length to the end, which assumes the formatted age
        // text begins with the pet_age_title string. A title longer than the text would put start
        // past end, and setSpan would throw.
        val ageTitleLength =
            context.getString(R.string.pet_age_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            ageTitleLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayBreeds(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val breedsText: String
        // A null or empty breed is still formatted with "--", so the title prefix exists for the
        // span offset below.
        if (StringUtils.isEmpty(petInfo.breeds)) {
            breedsText =
                String.format(context.getString(R.string.pet_breeds), "--")
        } else {
            breedsText = String.format(
                context.getString(R.string.pet_breeds),
                petInfo.breeds
            )
        }
        spannableStringBuilder.append(breedsText)
        val breedsTitleLength =
            context.getString(R.string.pet_breeds_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            breedsTitleLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayGender(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val genderText: String
        // A missing gender shows the same text as code "2"; unrecognized codes, including an empty
        // string, fall to pet_gender_default.
        if (petInfo.gender == null) {

            genderText = context.getString(R.string.pet_gender_other)
        } else {
            when (petInfo.gender) {
                "0" -> genderText = context.getString(R.string.pet_gender_female)
                "1" -> genderText = context.getString(R.string.pet_gender_male)
                "2" -> genderText = context.getString(R.string.pet_gender_other)
                else -> genderText = context.getString(R.string.pet_gender_default)
            }
        }
        // These gender strings are appended without formatting, so each must begin with the gender
        // title text for the span start to be correct.
        spannableStringBuilder.append(genderText)
        val genderTitleLength =
            context.getString(R.string.pet_gender_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            genderTitleLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayName(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Pet name
        spannableStringBuilder.append(
            if (StringUtils.isEmpty(petInfo.petName)) "--"
            else petInfo.petName.toString()
        )
        // The name carries no title, so the bold span covers the whole text from index 0.
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayOwnerName(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val petOwnerName: String
        if (StringUtils.isEmpty(petInfo.petOwnerFirstname)) {
            petOwnerName =
                String.format(context.getString(R.string.pet_owner_name_text), "--")
        } else if (Locale.getDefault().language == "en") {
            petOwnerName = String.format(
                context.getString(R.string.pet_owner_name_text), StringBuilder().run {
                    append(petInfo.petOwnerFirstname)
                    append(" ")
                    append(petInfo.petOwnerLastname?:"")
                }.toString())
        } else {
            petOwnerName = String.format(
                context.getString(R.string.pet_owner_name_text),
                petInfo.petOwnerFirstname
            )
        }
        spannableStringBuilder.append(petOwnerName)
        val petOwnerNameTtitleLength =
            context.getString(R.string.pet_owner_name_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            petOwnerNameTtitleLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayPhone(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val petOwnerPhone: String
        // The phone value is inserted exactly as stored, with no reformatting.
        if (StringUtils.isEmpty(petInfo.petOwnerPhone)) {
            petOwnerPhone =
                String.format(context.getString(R.string.pet_owner_phone_text), "--")
        } else {
            petOwnerPhone = String.format(
                context.getString(R.string.pet_owner_phone_text),
                petInfo.petOwnerPhone
            )
        }
        spannableStringBuilder.append(petOwnerPhone)
        val petOwnerPhoneTtitleLength =
            context.getString(R.string.pet_owner_phone_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            petOwnerPhoneTtitleLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayReportTime(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Unlike the other lines, a missing report time shows a plain "--" with no title and no
        // bold. A present value is bolded in full.
        if (StringUtils.isEmpty(petInfo.reportGenerationTime)) {
            spannableStringBuilder.append("--")
        } else {
            spannableStringBuilder.append(petInfo.reportGenerationTime.toString())
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD), 0,
                spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableStringBuilder
    }

    fun displaySpecies(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Pet species
        val speciesText: String
        // Codes absent from categoryValue show "--"; a present code's index in categoryValue
        // selects the matching label.
        if (!categoryValue.contains(petInfo.species)) {
            speciesText =
                String.format(context.getString(R.string.pet_species), "--")
        } else {
            speciesText = String.format(
                context.getString(R.string.pet_species),
                categoryText[categoryValue.indexOf(petInfo.species)]
            )
        }
        spannableStringBuilder.append(speciesText)
        val speciesTextLength =
            context.getString(R.string.pet_species_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            speciesTextLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    fun displayWeight(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Pet weight
        val weightText: String
        // The !! relies on isEmpty having returned false for the weight. Any value whose float
        // form prints as "0.0", such as "0" or "0.000", is treated as missing. Unparseable text
        // yields "null" and is shown formatted.
        if (StringUtils.isEmpty(petInfo.weight) || petInfo.weight!!.toFloatOrNull().toString().equals(
                "0.0"
            )
        ) {
            // The missing-weight text is used without formatting and must still start with the
            // weight title for the span.
            weightText = context.getString(R.string.pet_weight)
        } else {
            // The stored string, not the parsed number, is formatted in, so its digits and
            // precision are kept as entered.
            weightText = String.format(
                context.getString(R.string.pet_weight_unit),
                petInfo.weight
            )
        }
        spannableStringBuilder.append(weightText)
        val weightTitleTextLength =
            context.getString(R.string.pet_weight_title).length
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            weightTitleTextLength,
            spannableStringBuilder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }
}
