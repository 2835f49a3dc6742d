/*
 * Composes a short two-line message on a bottom sheet and hands it off together with map
 * coordinates and a rotation angle. onViewCreated wires every control: five spinners, two chip
 * groups that swap the word list behind a spinner, two text fields for typed words, a rotation
 * slider and a submit button. Each spinner change lands in onItemSelected, which rebuilds the
 * first or second preview line from the selected template, category word and conjunction. The text
 * watchers rebuild the same lines while a custom chip is checked. The chip listeners, watchers and
 * onItemSelected share currentSelectdList, currentSelectdList2, customText1 and customText2, while
 * the submit click and onDismiss share hasUserAlreadyCreatedMessage.
 */
package us.lorlania.soapstoneorange.fragments

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import us.lorlania.soapstoneorange.MapsActivity
import us.lorlania.soapstoneorange.ModalBottomSheetAddMessageCallback
import us.lorlania.soapstoneorange.R

/**
 * Bottom sheet that builds a two-part message from templates, category words, conjunctions or
 * typed text. It passes onSubmitListener a Bundle with "lat", "lng", "msg" and "rotation", at most
 * once per instance. A sheet that the fragment manager re-creates (after a rotation) has no
 * listener and passes the Bundle to the map screen that shows it.
 */
class ModalBottomSheetAddMessage(private val onSubmitListener: ((Bundle) -> Boolean)? = null) : BottomSheetDialogFragment(), AdapterView.OnItemSelectedListener {

    /**
     * Set to true by the first submit click. It stops further submits from this instance and tells
     * onDismiss not to pass the dismissal on to the activity.
     */
    private var hasUserAlreadyCreatedMessage : Boolean = false

    /**
     * Templates for both lines, shown by spinner and by spinnerTemplate2, so a position from
     * either spinner indexes this array. A template starting with "*" gets the word in front of
     * it. One ending in "*..." gets the word before its trailing dots. Any other template gets the
     * word appended at its end. Asterisks are stripped after joining in every case.
     */
    var list_of_templates = arrayOf("**** ahead", "Be wary of ****", "Try ****", "Need ****", "Imminent ****...", "Weakness: ****", "****", "****?", "Good luck ", "I did it! ", "Here! ", "I can\'t take this... ", "Praise the Sun! ")
    /**
     * Connectors for the second line, shown by spinnerConjuction. Position 0 is never joined into
     * text: choosing it clears the second line. Every other entry ends in a space, so the next
     * word follows directly.
     */
    val list_of_conjunctions = arrayOf("none","and then ", "but ","therefor ", "in short ", "or ", "only ", "by the way ", "so to speak ", "all the more ", ", ")

    /**
     * Single-entry list shown in a spinner while a custom chip is checked. That spinner then has
     * only position 0, which indexes the one-element array built from the typed text.
     */
    val list_cat_custom = arrayOf("")
    /**
     * Latest text of etCustom1 and etCustom2. It is kept even while another chip is checked, so
     * checking a custom chip again rebuilds its list from this text.
     */
    var customText1 = ""
    var customText2 = ""

    /**
     * Category word lists. When its chip is checked, a list is shown in spinner2 or spinnerMsg2
     * and assigned to currentSelectdList or currentSelectdList2, so spinner positions index
     * straight into it.
     */
    val list_cat_characters = arrayOf("Enemy","Tough enemy", "Hollow","Soldier", "Knight", "Sniper", "Caster", "Giant", "Skeleton", "Ghost", "Bug", "Poision bug", "Lizard", "Drake", "Flier", "Golem", "Statue", "Monster","Strange creature", "Demon", "Darkwraith", "Dragon", "Boss", "Saint", "Wretch", "Charmer", "Miscreant", "Liar","Fatty", "Beanpole","Merchant","Blacksmith","Master","Prisoner")

    val list_cat_objects = arrayOf("Amazing key","Amazing treasure","Amazing chest","Amazing weapon","Amazing armour","Amazing item","Amazing ring","Amazing sorcery scroll","Amazing pyromancy scroll","Amazing miracle scroll","Amazing ember","Amazing trap")
    val list_cat_techniques = arrayOf("Close-ranged battle","Ranged battle","Eliminating one at a time","Luring it out","Beating to a pulp","Lying in ambush","Stealth","Mimicry","Pincer attack","Hitting them in one swoop","Fleeing","Charging","Stabbing in the back","Sweeping attack","Shield breaking","Head shots","Sorcery","Pyromancy","Miracles","Jumping off","Sliding down","Dashing through")
    val list_cat_actions = arrayOf("Rolling","Backstepping","Jumping","Attacking","Holding with both hands","Kicking","A plunging attack","Blocking","Parrying","Locking-on")
    val list_cat_geography = arrayOf("Path","Hidden path","Shortcut","Detour","Illusory wall","Shortcut","Dead end","Swamp","Lava","Forest","Cave","Labyrinth","Safe zone","Danger zone","Sniper spot","Bright spot","Dark spot","Open area","Tight spot","Hiding place","Exchange","Gorgeous view","Fall")
    val list_cat_orientation = arrayOf("Front","Back","Left","Right","Up","Down","Feet","Head","Back")
    val list_cat_bodyParts = arrayOf("Head","Neck","Stomach","Back","Arm","Leg","Heel","Rear","Tail","Wings","Anywhere")
    val list_cat_attribute = arrayOf("Strike","Thrust","Slash","Magic","Fire","Lightning","Critical hits","Bleeding","Poision","Strong poison","Curses","Divine","Occult","Crystal")
    val list_cat_concepts = arrayOf("Chance","Hint","Secret","Happiness","Sorrow","Life","Death","Undead","Elation","Grief","Hope","Despair","Light","Dark","Bravery","Resignation","Comfort","Tears")


    /**
     * Inflates the sheet layout without attaching it to container; the fragment attaches the
     * returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.content_message, container, false)
    }
    /**
     * Array behind spinner2, indexed by spinner2's selected position to pick the first line's
     * word. onItemSelected and the first text watcher read it with !!, so it is set in
     * onViewCreated and afterwards only replaced, never cleared.
     */
    var currentSelectdList: Array<String>? = null
    /**
     * Same role for spinnerMsg2 and the second line. The second chip group and the second text
     * watcher replace it.
     */
    var currentSelectdList2: Array<String>? = null

    /**
     * Only wires controls and sets initial state. Message text is built later, in onItemSelected
     * and the text watchers, once the spinners report selections or text is typed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val slider = view.findViewById<Slider>(R.id.set_rotation_slider)
        val soapstoneIcon = view.findViewById<ImageView>(R.id.soapstone_image_icon_to_rotate)
        // The preview icon turns only when the slider is released, so it does not follow the thumb
        // during a drag. The value sent on submit is read from the slider itself at click time.
        slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {

            }
            override fun onStopTrackingTouch(slider: Slider) {
                soapstoneIcon.rotation = slider.value
            }
        })


        val button =  view.findViewById<MaterialButton>(R.id.submit_message_button)

        // Both preview lines are looked up once here and captured by the click listener and the
        // first text watcher. Other handlers look them up again by id.
        val textViewMessage = requireView().findViewById<TextView>(R.id.textViewMessage)
        val textViewMessage2 = requireView().findViewById<TextView>(R.id.textViewMessage2nd)

        // Both stay 0.0 when the sheet has no arguments. Bundle.getDouble also returns 0.0 for a
        // missing key, so arguments without "lat" or "lng" give 0.0 as well.
        var lat : Double = 0.0
        var lng : Double = 0.0

        // read the coordinates passed in the arguments
        val args = arguments
        if (args != null) {
            lat = args.getDouble("lat")
            lng= args.getDouble("lng")
        }

        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Blocks a second tap from submitting again before the dismissal completes.
                if (!hasUserAlreadyCreatedMessage) {
                    // Joins the two lines with one space. When the second line is cleared by
                    // conjunction "none", the result ends in a space, e.g. "Enemy ahead ".
                    val compinedMSG = textViewMessage.text.toString() + " " + textViewMessage2.text.toString()
                    val bundle = Bundle()
                    bundle.putDouble("lat", lat)
                    bundle.putDouble("lng", lng)
                    bundle.putString("msg", compinedMSG)
                    // Rotation is sent as the Float's text, e.g. 45.0f becomes "45.0". The next
                    // call gives the Bundle to onSubmitListener or, when that is null, to a
                    // ModalBottomSheetAddMessageCallback built on the host activity. That cast
                    // throws unless the activity is a MapsActivity.
                    bundle.putString("rotation", slider.value.toString())
                    (onSubmitListener ?: ModalBottomSheetAddMessageCallback(requireActivity() as MapsActivity)).invoke(bundle)
                    // Set before dismiss() so that onDismiss, which checks this flag, does not
                    // forward the dismissal to the activity.
                    hasUserAlreadyCreatedMessage = true
                    this@ModalBottomSheetAddMessage.dismiss()
                }
            }
        })


        // One listener, this fragment, serves all five spinners; onItemSelected tells them apart
        // by the parent's id.
        val spin = requireView().findViewById<Spinner>(R.id.spinner)
        spin.onItemSelectedListener = this

        val spin2 = requireView().findViewById<Spinner>(R.id.spinner2)
        spin2.onItemSelectedListener = this

        val spinConjunction = requireView().findViewById<Spinner>(R.id.spinnerConjuction)
        spinConjunction.onItemSelectedListener = this

        val spinConjunctionMSG = requireView().findViewById<Spinner>(R.id.spinnerMsg2)
        spinConjunctionMSG.onItemSelectedListener = this


        val spinTemplate = requireView().findViewById<Spinner>(R.id.spinnerTemplate2)
        spinTemplate.onItemSelectedListener = this
        // aa and aaTemplate both show list_of_templates, for spinner and spinnerTemplate2.
        // aaConjunctionThirdMsg shows the conjunctions for spinnerConjuction. aa2 and
        // aaConjunction start on the character words for spinner2 and spinnerMsg2.
        val aa = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_of_templates)
        // A var because the first chip group replaces it with a new adapter for each category.
        var aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_characters)
        val aaConjunctionThirdMsg = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_of_conjunctions)
        // Holds category words, not conjunctions, for spinnerMsg2. A var because the second chip
        // group replaces it.
        var aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_characters)
        val aaTemplate = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_of_templates)

        // Drop down layout style
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        aaConjunctionThirdMsg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        aaConjunction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        aaTemplate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // attaching data adapter to spinner
        val spintemp = requireView().findViewById<Spinner>(R.id.spinner)
        // spintemp is the same Spinner as spin. The first text watcher captures it to read the
        // template position.
        spintemp.adapter = aa

        val spincat = requireView().findViewById<Spinner>(R.id.spinner2)
        spincat.adapter = aa2

        val spinConjunctionView = requireView().findViewById<Spinner>(R.id.spinnerConjuction)
        spinConjunctionView.adapter = aaConjunctionThirdMsg

        val spinConjunctionMSGView = requireView().findViewById<Spinner>(R.id.spinnerMsg2)
        spinConjunctionMSGView.adapter = aaConjunction

        val spinTemplateView = requireView().findViewById<Spinner>(R.id.spinnerTemplate2)
        spinTemplateView.adapter = aaTemplate

        // Loaded from the app's assets each time the view is created and applied to both preview
        // lines.
        val typeface =
            Typeface.createFromAsset(requireContext().assets, "OptimusPrinceps.ttf")
        textViewMessage.setTypeface(typeface)
        textViewMessage2.setTypeface(typeface)


        // Set directly because the Characters chips are checked below, before the chip group
        // listeners are registered, so no listener runs to set these lists.
        currentSelectdList = list_cat_characters // Characters is the initially checked category
        // Both names refer to one array at first. Each chip group later assigns its own array, and
        // no code changes an array's contents in place, so sharing is harmless.
        currentSelectdList2 = currentSelectdList

        val chip = requireView().findViewById<Chip>(R.id.chipCharacters)
        chip.isChecked = true

        val chip2nd = requireView().findViewById<Chip>(R.id.chipCharacters2)
        chip2nd.isChecked = true


        // Feeds customText1. The first line is rebuilt only while the first custom chip is
        // checked.
        val etCustom1 = requireView().findViewById<TextInputEditText>(R.id.etCustom1)
        etCustom1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // p0 is the whole current text. The rebuild follows the same three template shapes as
            // onItemSelected, using index 0 of the one-element list: typed "Bob" under "Try ****"
            // gives "Try Bob". Asterisks are stripped after joining, so any "*" the user types is
            // removed as well.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                customText1 = p0.toString()
                // Text restored under another chip is only kept.
                if (!requireView().findViewById<Chip>(R.id.chipCustom).isChecked) return
                currentSelectdList = arrayOf(customText1)
                // Custom msg needs to be updated
                if (list_of_templates[spintemp.selectedItemPosition].startsWith("*")) {
                    // Template starting with "*": the word goes first, e.g. "Bob" + "****?" gives
                    // "Bob?".
                    textViewMessage.text = (currentSelectdList!![0] +  list_of_templates[spintemp.selectedItemPosition]).replace("*","")
                } else if (list_of_templates[spintemp.selectedItemPosition].endsWith("*...")) {
                    // Template ending in "*...": "Imminent ****..." + "Bob" strips to "Imminent
                    // Bob", and the dots are put back after the word, giving "Imminent Bob...".
                    textViewMessage.text = (list_of_templates[spintemp.selectedItemPosition] +  currentSelectdList!![0]).replace("*","").replace("...","") + "..."
                } else {
                    // Any other template: the word is appended, e.g. "Need ****" + "Bob" gives
                    // "Need Bob".
                    textViewMessage.text = (list_of_templates[spintemp.selectedItemPosition] + currentSelectdList!![0]).replace("*","")
                }
            }
        })

        // Swaps the word list behind spinner2 to match the checked chip. currentSelectdList is set
        // to an array of the same length as the adapter, so spinner2's position indexes it.
        val cgroup = requireView().findViewById<ChipGroup>(R.id.chipGroupCategories)
        cgroup.setOnCheckedChangeListener(object : ChipGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: ChipGroup, checkedId: Int) {
                // Every chip other than the custom one shows the spinner and hides the text field.
                // An id that matches no branch of the when below gets only this visibility change
                // and keeps the previous list and adapter.
                if (checkedId != R.id.chipCustom) {
                    requireView().findViewById<Spinner>(R.id.spinner2).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.customMsg1).visibility = View.GONE
                }
                when(checkedId) {
                    R.id.chipCustom -> {
                        // The one-entry adapter holds spinner2 at position 0. The list is built
                        // from customText1, so text typed earlier is used at once.
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_custom.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = arrayOf(customText1)
                        // INVISIBLE rather than GONE keeps the spinner's space in the layout,
                        // while the custom field switches from GONE to VISIBLE.
                        requireView().findViewById<Spinner>(R.id.spinner2).visibility = View.INVISIBLE
                        requireView().findViewById<TextInputLayout>(R.id.customMsg1).visibility = View.VISIBLE
                    }
                    R.id.chipCharacters -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_characters.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_characters
                    }
                    R.id.chipObjects -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_objects.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_objects
                    }
                    R.id.chipTechniques -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_techniques.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_techniques
                    }
                    R.id.chipActions -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_actions.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_actions
                    }
                    R.id.chipGeography -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_geography.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_geography
                    }
                    R.id.chipOrientation -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_orientation.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_orientation
                    }
                    R.id.chipBodyParts -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_bodyParts.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_bodyParts
                    }
                    R.id.chipAttribute -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_attribute.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_attribute
                    }
                    R.id.chipConcepts -> {
                        aa2 = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_concepts.toList())
                        requireView().findViewById<Spinner>(R.id.spinner2).adapter = aa2
                        currentSelectdList = list_cat_concepts
                    }
                }
            }
        })

        // Mirrors the first watcher for the second line. Before writing any word, it also checks
        // the conjunction position.
        val etCustom2 = requireView().findViewById<TextInputEditText>(R.id.etCustom2)
        etCustom2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                customText2 = p0.toString()
                if (!requireView().findViewById<Chip>(R.id.chipCustom2).isChecked) return
                currentSelectdList2 = arrayOf(customText2)
                // Custom msg needs to be updated
                    if (requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition == 0) {
                        // Conjunction "none" empties the second line, whatever was typed.
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = ""
                    } else {
                        if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition].startsWith("*")) {
                            // e.g. "but " + "Bob" + "**** ahead" gives "but Bob ahead".
                            requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  currentSelectdList2!![0] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]).replace("*","")
                        } else if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition].endsWith("*...")) {
                            // e.g. "or " + "Imminent ****..." + "Bob" gives "or Imminent Bob...".
                            requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition] +  currentSelectdList2!![0]).replace("*","").replace("...","") + "..."
                        } else {
                            // Only the conjunction and template are stripped of "*" before the
                            // typed word is appended, so a "*" typed here stays in the line: "but
                            // " + "Try ****" + "a*b" gives "but Try a*b".
                            requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] + list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]).replace("*","") +  currentSelectdList2!![0]
                        }
                    }
            }
        })

        // Mirrors the first chip group for spinnerMsg2, aaConjunction and currentSelectdList2.
        val cgroup2nd = requireView().findViewById<ChipGroup>(R.id.chipGroupCategories2)
        cgroup2nd.setOnCheckedChangeListener(object : ChipGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: ChipGroup, checkedId: Int) {
                if (checkedId != R.id.chipCustom2) {
                    requireView().findViewById<Spinner>(R.id.spinnerMsg2).visibility = View.VISIBLE
                    requireView().findViewById<TextInputLayout>(R.id.customMsg2).visibility = View.GONE
                }
                when(checkedId) {
                    // As in the first group: a one-entry adapter, and a list built from
                    // customText2 so earlier typing applies at once.
                    R.id.chipCustom2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_custom.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = arrayOf(customText2)
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).visibility = View.INVISIBLE
                        requireView().findViewById<TextInputLayout>(R.id.customMsg2).visibility = View.VISIBLE
                    }
                    R.id.chipCharacters2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_characters.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_characters
                    }
                    R.id.chipObjects2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_objects.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_objects
                    }
                    R.id.chipTechniques2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_techniques.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_techniques
                    }
                    R.id.chipActions2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_actions.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_actions
                    }
                    R.id.chipGeography2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_geography.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_geography
                    }
                    R.id.chipOrientation2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_orientation.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_orientation
                    }
                    R.id.chipBodyParts2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_bodyParts.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_bodyParts
                    }
                    R.id.chipAttribute2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_attribute.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_attribute
                    }
                    R.id.chipConcepts2 -> {
                        aaConjunction = ArrayAdapter(requireContext(),android.R.layout.simple_spinner_item, list_cat_concepts.toList())
                        requireView().findViewById<Spinner>(R.id.spinnerMsg2).adapter = aaConjunction
                        currentSelectdList2 = list_cat_concepts
                    }
                }
            }
        })
    }

    /**
     * Rebuilds one preview line from the selection that changed plus the current positions of the
     * other spinners on that line. The first line depends on spinner and spinner2. The second
     * depends on spinnerConjuction, spinnerTemplate2 and spinnerMsg2. Word lookups index
     * currentSelectdList or currentSelectdList2 by spinner position, so those arrays must have the
     * same length as the adapters shown.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // parent is dereferenced with !!. Only the five spinners wired in onViewCreated send
        // selections here.
        when (parent!!.id) {
            R.id.spinner -> {
                // Template changed: "Enemy" + "**** ahead" gives "Enemy ahead". "Be wary of ****"
                // + "Knight" gives "Be wary of Knight". The word comes from spinner2's current
                // position.
                if (list_of_templates[position].startsWith("*")) {
                    requireView().findViewById<TextView>(R.id.textViewMessage).text = (currentSelectdList!![requireView().findViewById<Spinner>(R.id.spinner2).selectedItemPosition] +  list_of_templates[position]).replace("*","")
                } else if (list_of_templates[position].endsWith("*...")) {
                    requireView().findViewById<TextView>(R.id.textViewMessage).text = (list_of_templates[position] +  currentSelectdList!![requireView().findViewById<Spinner>(R.id.spinner2).selectedItemPosition]).replace("*","").replace("...","") + "..."
                } else {
                    requireView().findViewById<TextView>(R.id.textViewMessage).text = (list_of_templates[position] +  currentSelectdList!![requireView().findViewById<Spinner>(R.id.spinner2).selectedItemPosition]).replace("*","")
                }
            }
            // Word changed: the same three shapes, with the template read from spinner's current
            // position.
            R.id.spinner2 -> {
                if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinner).selectedItemPosition].startsWith("*")) {
                    requireView().findViewById<TextView>(R.id.textViewMessage).text = (currentSelectdList!![position] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinner).selectedItemPosition]).replace("*","")
                } else if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinner).selectedItemPosition].endsWith("*...")) {
                    requireView().findViewById<TextView>(R.id.textViewMessage).text = (list_of_templates[requireView().findViewById<Spinner>(R.id.spinner).selectedItemPosition] +  currentSelectdList!![position]).replace("*","").replace("...","") + "..."
                } else {
                    requireView().findViewById<TextView>(R.id.textViewMessage).text = (list_of_templates[requireView().findViewById<Spinner>(R.id.spinner).selectedItemPosition] +  currentSelectdList!![position]).replace("*","")
                }
            }
            // Second-line word changed. Conjunction position 0 clears the line, whichever word or
            // template is chosen.
            R.id.spinnerMsg2 -> {
                if (requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition == 0) {
                    requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = ""
                } else {
                    if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition].startsWith("*")) {
                        // e.g. "or " + "Ghost" + "****?" gives "or Ghost?".
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  currentSelectdList2!![position] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]).replace("*","")
                    } else if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition].endsWith("*...")) {
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition] +  currentSelectdList2!![position]).replace("*","").replace("...","") + "..."
                    } else {
                        // The word is added after the asterisks are stripped: "only " + "Try ****"
                        // + "Stealth" gives "only Try Stealth".
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] + list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]).replace("*","") + currentSelectdList2!![position]
                    }
                }
            }
            // Second-line template changed. The line is rebuilt by the same rules, with the word
            // read from spinnerMsg2's position.
            R.id.spinnerTemplate2 -> {
                if (requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition == 0) {
                    requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = ""
                } else {
                    if (list_of_templates[position].startsWith("*")) {
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  currentSelectdList2!![requireView().findViewById<Spinner>(R.id.spinnerMsg2).selectedItemPosition] +  list_of_templates[position]).replace("*","")
                    } else if (list_of_templates[position].endsWith("*...")) {
                        // e.g. "so to speak " + "Imminent ****..." + "Dragon" gives "so to speak
                        // Imminent Dragon...".
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  list_of_templates[position] +  currentSelectdList2!![requireView().findViewById<Spinner>(R.id.spinnerMsg2).selectedItemPosition]).replace("*","").replace("...","")   + "..."
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[requireView().findViewById<Spinner>(R.id.spinnerConjuction).selectedItemPosition] +  list_of_templates[position]).replace("*","") +  currentSelectdList2!![requireView().findViewById<Spinner>(R.id.spinnerMsg2).selectedItemPosition]
                    }
                }
            }
            // Conjunction changed. position indexes list_of_conjunctions directly, and 0 clears
            // the line.
            R.id.spinnerConjuction -> {
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = ""
                } else {
                    if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition].startsWith("*")) {
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[position] +  currentSelectdList2!![requireView().findViewById<Spinner>(R.id.spinnerMsg2).selectedItemPosition] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]).replace("*","")
                    } else if (list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition].endsWith("*...")) {
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[position] +  list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]+  currentSelectdList2!![requireView().findViewById<Spinner>(R.id.spinnerMsg2).selectedItemPosition]).replace("*","").replace("...","") + "..."
                    } else {
                        // e.g. position 1 gives "and then " + "Try ****" + "Rolling", which
                        // becomes "and then Try Rolling".
                        requireView().findViewById<TextView>(R.id.textViewMessage2nd).text = (list_of_conjunctions[position] + list_of_templates[requireView().findViewById<Spinner>(R.id.spinnerTemplate2).selectedItemPosition]).replace("*","") + currentSelectdList2!![requireView().findViewById<Spinner>(R.id.spinnerMsg2).selectedItemPosition]
                    }
                }
            }
        }
    }

    /**
     * Runs for both submit and cancel. The dismissal is passed on only when nothing was submitted,
     * and only to an activity that implements DialogInterface.OnDismissListener. Otherwise the
     * activity is not told.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (!hasUserAlreadyCreatedMessage) {
            val activity = this.activity
            if (activity is DialogInterface.OnDismissListener) {
                activity.onDismiss(dialog)
            }
        }
    }

    /**
     * Required by AdapterView.OnItemSelectedListener. An empty selection leaves both preview lines
     * unchanged.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

}
