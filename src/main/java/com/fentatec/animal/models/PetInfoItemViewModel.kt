/*
 * Turns one PetListItem into styled label lines for a list row, with one SpannableStringBuilder
 * per attribute. Each display method picks a localized resource string and fills it with the
 * item's value, or "--" when the value is missing. It then bolds the text that follows the
 * matching title string's length. Species lookups use two lazily loaded resource arrays that are
 * read as a parallel pair, and speciesOrDefault uses the same membership test. No method changes
 * shared state, so the methods can be called in any order.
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
 * The context serves every resource lookup, and each call rebuilds its text from the item's
 * current fields.
 */
class PetInfoItemViewModel(
    val context: Context,
    val petListItem: PetListItem
) {
    /**
     * Species codes are loaded on first access, and position i here must line up with position i
     * in categoryText.
     */
    private val categoryValue: IntArray by lazy {
        context.resources.getIntArray(R.array.arr_species_value)
    }

    /**
     * Display labels parallel to categoryValue, read by index only after the code has been found
     * there.
     */
    private val categoryText: Array<String> by lazy {
        context.resources.getStringArray(R.array.arr_species_text)
    }

    // Unknown species fall back to 100
    val speciesOrDefault: Int
        get() = if (categoryValue.contains(
                petListItem.species
            )
        ) petListItem.species else 100

    fun displayAge(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        val ageString: String
        // Age is counted in months: 0 means unknown and shows "--", while values below 12 show
        // months alone.
        if (petListItem.age == 0) {
            ageString =
                String.format(context.getString(R.string.age), "--")
        } else if (petListItem.age < 12) {
            ageString = String.format(
                context.getString(R.string.pet_age_m),
                petListItem.age
            )
        } else {
            // For example, age 27 gives year 2 and month 3, while 24 gives year 2 with month 0 and
            // takes the years-only string.
            val year = petListItem.age / 12
            val month = petListItem.age % 12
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
        // The bold span starts at the title's length, so the filled format string must begin with
        // the pet_age_title text. If the title were longer than the result, start would exceed end
        // and setSpan would throw.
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
        // A null or empty breed still goes through the same format with "--", so the title prefix
        // stays in place for the span offset.
        if (StringUtils.isEmpty(petListItem.breeds)) {
            breedsText =
                String.format(context.getString(R.string.pet_breeds), "--")
        } else {
            breedsText = String.format(
                context.getString(R.string.pet_breeds),
                petListItem.breeds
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
        // Null shows the same text as code "2", while any other unlisted code, including an empty
        // string, gets pet_gender_default.
        if (petListItem.gender == null) {

            genderText = context.getString(R.string.pet_gender_other)
        } else {
            when (petListItem.gender) {
                "0" -> genderText = context.getString(R.string.pet_gender_female)
                "1" -> genderText = context.getString(R.string.pet_gender_male)
                "2" -> genderText = context.getString(R.string.pet_gender_other)
                else -> genderText = context.getString(R.string.pet_gender_default)
            }
        }
        // Gender strings are appended as they are, without formatting, so each one must itself
        // start with the gender title for the bold offset to land right.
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
            if (StringUtils.isEmpty(petListItem.name)) "--"
            else petListItem.name.toString()
        )
        // The name has no title prefix, so the whole text is bold, including a "--" placeholder.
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
        if (StringUtils.isEmpty(petListItem.petOwnerFirstname)) {
            petOwnerName =
                String.format(context.getString(R.string.pet_owner_name_text), "--")
        } else if (Locale.getDefault().language == "en") {
            petOwnerName = String.format(
                context.getString(R.string.pet_owner_name_text), StringBuilder().run {
                    append(petListItem.petOwnerFirstname)
                    append(" ")
                    append(petListItem.petOwnerLastname?:"")
                }.toString())
        } else {
            petOwnerName = String.format(
                context.getString(R.string.pet_owner_name_text),
                petListItem.petOwnerFirstname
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
        if (StringUtils.isEmpty(petListItem.phone)) {
            petOwnerPhone =
                String.format(context.getString(R.string.pet_owner_phone_text), "--")
        } else {
            petOwnerPhone = String.format(
                context.getString(R.string.pet_owner_phone_text),
                petListItem.phone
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

    fun displaySpecies(): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        // Pet species
        val speciesText: String
        // An unknown code shows "--". Otherwise indexOf finds the code's position, and the same
        // index picks the label from categoryText.
        if (!categoryValue.contains(petListItem.species)) {
            speciesText =
                String.format(context.getString(R.string.pet_species), "--")
        } else {
            speciesText = String.format(
                context.getString(R.string.pet_species),
                categoryText[categoryValue.indexOf(petListItem.species)]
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
        // The !! is reached only after isEmpty has returned false for the weight. A value that
        // parses to zero, such as "0" or "00", prints as "0.0" and counts as missing. Text that
        // fails to parse becomes "null" and falls through to the formatted branch.
        if (StringUtils.isEmpty(petListItem.weight) || petListItem.weight!!.toFloatOrNull().toString().equals(
                "0.0"
            )
        ) {
            // The missing-weight string is used unformatted, so it must still start with the
            // weight title text.
            weightText = context.getString(R.string.pet_weight)
        } else {
            // The raw stored string is passed rather than the parsed float, so "12.50" appears as
            // "12.50".
            weightText = String.format(
                context.getString(R.string.pet_weight_unit),
                petListItem.weight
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
