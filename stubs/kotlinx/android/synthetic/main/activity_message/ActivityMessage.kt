// Stands in for what the kotlin-android-extensions compiler plugin generates for activity_message:
// one property per view of that layout that MessageActivity reads, each a findViewById of its id.
package kotlinx.android.synthetic.main.activity_message

import android.app.Activity
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import us.lorlania.soapstoneorange.R

/**
 * Each property runs findViewById on every read, whereas the plugin's generated accessors cache
 * the view in the activity after the first lookup.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)
val Activity.spinner: Spinner get() = findViewById(R.id.spinner)
val Activity.spinner2: Spinner get() = findViewById(R.id.spinner2)
val Activity.spinnerConjuction: Spinner get() = findViewById(R.id.spinnerConjuction)
val Activity.spinnerMsg2: Spinner get() = findViewById(R.id.spinnerMsg2)
val Activity.spinnerTemplate2: Spinner get() = findViewById(R.id.spinnerTemplate2)
val Activity.textViewMessage: TextView get() = findViewById(R.id.textViewMessage)
val Activity.textViewMessage2nd: TextView get() = findViewById(R.id.textViewMessage2nd)
val Activity.chipGroupCategories: ChipGroup get() = findViewById(R.id.chipGroupCategories)
val Activity.chipGroupCategories2: ChipGroup get() = findViewById(R.id.chipGroupCategories2)
val Activity.chipCharacters: Chip get() = findViewById(R.id.chipCharacters)
val Activity.chipCharacters2: Chip get() = findViewById(R.id.chipCharacters2)
val Activity.chipObjects: Chip get() = findViewById(R.id.chipObjects)
val Activity.chipObjects2: Chip get() = findViewById(R.id.chipObjects2)
val Activity.chipTechniques: Chip get() = findViewById(R.id.chipTechniques)
val Activity.chipTechniques2: Chip get() = findViewById(R.id.chipTechniques2)
val Activity.chipActions: Chip get() = findViewById(R.id.chipActions)
val Activity.chipActions2: Chip get() = findViewById(R.id.chipActions2)
val Activity.chipGeography: Chip get() = findViewById(R.id.chipGeography)
val Activity.chipGeography2: Chip get() = findViewById(R.id.chipGeography2)
val Activity.chipOrientation: Chip get() = findViewById(R.id.chipOrientation)
val Activity.chipOrientation2: Chip get() = findViewById(R.id.chipOrientation2)
val Activity.chipBodyParts: Chip get() = findViewById(R.id.chipBodyParts)
val Activity.chipBodyParts2: Chip get() = findViewById(R.id.chipBodyParts2)
val Activity.chipAttribute: Chip get() = findViewById(R.id.chipAttribute)
val Activity.chipAttribute2: Chip get() = findViewById(R.id.chipAttribute2)
val Activity.chipConcepts: Chip get() = findViewById(R.id.chipConcepts)
val Activity.chipConcepts2: Chip get() = findViewById(R.id.chipConcepts2)
val Activity.chipCustom: Chip get() = findViewById(R.id.chipCustom)
val Activity.chipCustom2: Chip get() = findViewById(R.id.chipCustom2)
val Activity.customMsg1: TextInputLayout get() = findViewById(R.id.customMsg1)
val Activity.customMsg2: TextInputLayout get() = findViewById(R.id.customMsg2)
val Activity.etCustom1: TextInputEditText get() = findViewById(R.id.etCustom1)
val Activity.etCustom2: TextInputEditText get() = findViewById(R.id.etCustom2)
