/*
 * Builds a two-part message from spinner choices and, after confirmation, sends it to
 * MapsActivity. The first part joins a template from list_of_templates with a word from
 * currentSelectdList, which is the category array picked in chipGroupCategories or the text typed
 * while the custom chip is checked. The second part puts a conjunction in front and follows the
 * same scheme with currentSelectdList2 and chipGroupCategories2. onItemSelected rebuilds a part
 * whenever one of the five spinners changes, and the two text watchers rebuild a part as custom
 * text is typed, so every path shares the same "*" placement rules and the two list fields. The
 * floating button asks through a Snackbar, then starts MapsActivity with the joined text and the
 * coordinates that came with the launching intent.
 */
package us.lorlania.soapstoneorange

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    // Templates used by both spinner and spinnerTemplate2, so a position from either spinner
    // indexes this array. Runs of "*" mark where the word goes and are stripped after joining.
    // Entries without "*", such as "Good luck ", end in a space so an appended word reads
    // separately: "Good luck " plus "Knight" gives "Good luck Knight".
    var list_of_templates = arrayOf(
        "**** ahead",
        "Be wary of ****",
        "Try ****",
        "Need ****",
        "Imminent ****...",
        "Weakness: ****",
        "****",
        "****?",
        "Good luck ",
        "I did it! ",
        "Here! ",
        "I can't take this... ",
        "Praise the Sun! "
    )
    // Conjunctions for spinnerConjuction. Position 0, "none", is never printed; selecting it
    // clears the second part. Every other entry ends with a space or is ", ", so it can be
    // prefixed directly: "but " + "Enemy" + "**** ahead" becomes "but Enemy ahead" once the "*"
    // are removed.
    val list_of_conjunctions = arrayOf(
        "none",
        "and then ",
        "but ",
        "therefor ",
        "in short ",
        "or ",
        "only ",
        "by the way ",
        "so to speak ",
        "all the more ",
        ", "
    )
    // Word list for the first part, indexed with spinner2's position by onItemSelected and with
    // index 0 by the custom text watcher. It has to match the array loaded in spinner2's adapter,
    // or be a one-element array while chipCustom is checked, or lookups pick the wrong word or go
    // out of range. It is null only until onCreate assigns it.
    var currentSelectdList: Array<String>? = null
    // Word list for the second part, indexed with spinnerMsg2's position under the same rule as
    // currentSelectdList.
    var currentSelectdList2: Array<String>? = null
    // Single-entry list given to the hidden spinner in custom mode, so that spinner holds exactly
    // one item and its selected position is 0, a valid index into the one-element custom array.
    val list_cat_custom = arrayOf("")
    // Last text typed into etCustom1. It is stored even while another chip is checked and becomes
    // the one-element list when chipCustom is checked again.
    var customText1 = ""
    // Last text typed into etCustom2, kept and reused in the same way for chipCustom2.
    var customText2 = ""

    // Category arrays are loaded by the chip listeners into spinner2 or spinnerMsg2, and entries
    // are inserted into the message unchanged. This one is the starting category for both parts.
    val list_cat_characters = arrayOf(
        "Enemy",
        "Tough enemy",
        "Hollow",
        "Soldier",
        "Knight",
        "Sniper",
        "Caster",
        "Giant",
        "Skeleton",
        "Ghost",
        "Bug",
        "Poision bug",
        "Lizard",
        "Drake",
        "Flier",
        "Golem",
        "Statue",
        "Monster",
        "Strange creature",
        "Demon",
        "Darkwraith",
        "Dragon",
        "Boss",
        "Saint",
        "Wretch",
        "Charmer",
        "Miscreant",
        "Liar",
        "Fatty",
        "Beanpole",
        "Merchant",
        "Blacksmith",
        "Master",
        "Prisoner"
    )
    val list_cat_objects = arrayOf(
        "Amazing key",
        "Amazing treasure",
        "Amazing chest",
        "Amazing weapon",
        "Amazing armour",
        "Amazing item",
        "Amazing ring",
        "Amazing sorcery scroll",
        "Amazing pyromancy scroll",
        "Amazing miracle scroll",
        "Amazing ember",
        "Amazing trap"
    )
    val list_cat_techniques = arrayOf(
        "Close-ranged battle",
        "Ranged battle",
        "Eliminating one at a time",
        "Luring it out",
        "Beating to a pulp",
        "Lying in ambush",
        "Stealth",
        "Mimicry",
        "Pincer attack",
        "Hitting them in one swoop",
        "Fleeing",
        "Charging",
        "Stabbing in the back",
        "Sweeping attack",
        "Shield breaking",
        "Head shots",
        "Sorcery",
        "Pyromancy",
        "Miracles",
        "Jumping off",
        "Sliding down",
        "Dashing through"
    )
    val list_cat_actions = arrayOf(
        "Rolling",
        "Backstepping",
        "Jumping",
        "Attacking",
        "Holding with both hands",
        "Kicking",
        "A plunging attack",
        "Blocking",
        "Parrying",
        "Locking-on"
    )
    // Spinner positions index this array directly, so entry order decides which word a position
    // yields.
    val list_cat_geography = arrayOf(
        "Path",
        "Hidden path",
        "Shortcut",
        "Detour",
        "Illusory wall",
        "Shortcut",
        "Dead end",
        "Swamp",
        "Lava",
        "Forest",
        "Cave",
        "Labyrinth",
        "Safe zone",
        "Danger zone",
        "Sniper spot",
        "Bright spot",
        "Dark spot",
        "Open area",
        "Tight spot",
        "Hiding place",
        "Exchange",
        "Gorgeous view",
        "Fall"
    )
    val list_cat_orientation = arrayOf(
        "Front",
        "Back",
        "Left",
        "Right",
        "Up",
        "Down",
        "Feet",
        "Head",
        "Back"
    )
    val list_cat_bodyParts = arrayOf(
        "Head",
        "Neck",
        "Stomach",
        "Back",
        "Arm",
        "Leg",
        "Heel",
        "Rear",
        "Tail",
        "Wings",
        "Anywhere"
    )
    val list_cat_attribute = arrayOf(
        "Strike",
        "Thrust",
        "Slash",
        "Magic",
        "Fire",
        "Lightning",
        "Critical hits",
        "Bleeding",
        "Poision",
        "Strong poison",
        "Curses",
        "Divine",
        "Occult",
        "Crystal"
    )
    val list_cat_concepts = arrayOf(
        "Chance",
        "Hint",
        "Secret",
        "Happiness",
        "Sorrow",
        "Life",
        "Death",
        "Undead",
        "Elation",
        "Grief",
        "Hope",
        "Despair",
        "Light",
        "Dark",
        "Bravery",
        "Resignation",
        "Comfort",
        "Tears"
    )

    // Reads the coordinates, fills the five spinners, sets the font and starts both parts on the
    // characters category. Only then does it register the button, text watchers and chip group
    // listeners. Because the lists are assigned before the chip listeners exist, the setChecked
    // calls below do not run those listeners.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message);
        setSupportActionBar(toolbar)

        // The map is opened at most once from this screen
        var hasUserAlreadyCreatedMessage = false;
        // The coordinates are only forwarded to MapsActivity. With no extras both stay 0.0, and
        // Bundle.getDouble also returns 0.0 for a missing key.
        val extras = intent.extras
        var lat = 0.0;
        var lng = 0.0;
        if (extras != null) {
            lat = extras.getDouble("lat");
            lng = extras.getDouble("lng")
        }

        // All five spinners report to this activity's onItemSelected, which tells them apart by
        // view id.
        spinner.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinnerConjuction.setOnItemSelectedListener(this);
        spinnerMsg2.setOnItemSelectedListener(this);
        spinnerTemplate2.setOnItemSelectedListener(this);
        // The two template spinners get separate adapters over the same array, so a position from
        // either one indexes list_of_templates.
        var adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, list_of_templates);
        // adapterSpinner2 and adapterSpinnerMsg2 are vars because the chip group listeners replace
        // them when the category changes.
        var adapterSpinner2 =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_characters);
        var adapter1 =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, list_of_conjunctions);
        var adapterSpinnerMsg2 =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_characters);
        var adapter2 = ArrayAdapter(this, android.R.layout.simple_spinner_item, list_of_templates);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapterSpinner2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapterSpinnerMsg2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter);
        spinner2.setAdapter(adapterSpinner2);
        spinnerConjuction.setAdapter(adapter1);
        spinnerMsg2.setAdapter(adapterSpinnerMsg2);
        spinnerTemplate2.setAdapter(adapter2);


        // One Typeface loaded from the app's assets is applied to both message views.
        val typeface = Typeface.createFromAsset(
            assets,
            "OptimusPrinceps.ttf"
        )
        textViewMessage.setTypeface(typeface)

        textViewMessage2nd.setTypeface(typeface)


        // Both lists match the characters adapters set above. They must be non-null before any
        // onItemSelected call, because that method dereferences them with !!.
        currentSelectdList = list_cat_characters;
        currentSelectdList2 = list_cat_characters;
        // No chip group listener is registered yet, so these calls only mark the chips checked.
        // The list assignments above are what actually select the category.
        chipCharacters.setChecked(true);
        chipCharacters2.setChecked(true);

        // Tapping the button only shows a confirmation. The map is opened from the Snackbar's Yes
        // action.
        fab.setOnClickListener {

            Snackbar.make(it, "Use this message?", Snackbar.LENGTH_LONG)
                .setAction("Yes") {

                    val i: Intent = Intent(this.getApplicationContext(), MapsActivity::class.java)

                    // The second part is appended after one space even when it is empty, so with
                    // conjunction "none" the result is, e.g., "Enemy ahead" + " " + "", which
                    // gives "Enemy ahead ".
                    var msg: String =
                        textViewMessage.getText().toString() + " " + textViewMessage2nd.getText()
                            .toString();
                    i.putExtra("lat", lat)
                    i.putExtra("lng", lng)
                    i.putExtra("msg", msg)
                    // zoomTo and used are sent with the same fixed values on every launch.
                    i.putExtra("zoomTo", true)
                    i.putExtra("used", false)
                    // The local flag is captured by this action lambda, so every Snackbar shown
                    // during this onCreate run shares it. After the first Yes, later taps still
                    // show the Snackbar but start nothing.
                    if (!hasUserAlreadyCreatedMessage) {
                        startActivity(i)
                        hasUserAlreadyCreatedMessage = true;
                    }

                }
                .setActionTextColor(
                    ContextCompat.getColor(this, R.color.colorWhiteText)
                )
                .show();

        }

        // Only onTextChanged does work here; the other two callbacks are required by TextWatcher
        // and left empty.
        etCustom1.addTextChangedListener(object : TextWatcher {


            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // While the custom chip is checked, typed text replaces the word list with a
            // one-element array, so index 0 is used instead of spinner2's position. Text restored
            // under another chip is only kept. The word goes into the string before replace, so
            // any "*" the user types is removed too.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                customText1 = s.toString();
                if (!chipCustom.isChecked) return
                currentSelectdList = arrayOf(customText1);
                // Same three template cases as onItemSelected. For example, "Weakness: ****" with
                // typed "Fire" falls to the last case: "Weakness: ****Fire" becomes "Weakness:
                // Fire".
                if (list_of_templates.get(spinner.getSelectedItemPosition()).startsWith("*")) {
                    textViewMessage.setText(
                        (currentSelectdList!!.get(0) + list_of_templates.get(
                            spinner.getSelectedItemPosition()
                        )).replace("*", "")
                    )
                } else if (list_of_templates.get(spinner.getSelectedItemPosition())
                        .endsWith("*...")
                ) {
                    // Example: "Imminent ****..." with typed "Mimic" gives "Imminent
                    // ****...Mimic", then "Imminent ...Mimic" after the "*" removal, then
                    // "Imminent Mimic", and finally "Imminent Mimic...". Any "..." inside the
                    // typed word is dropped too.
                    textViewMessage.setText(
                        (list_of_templates.get(spinner.getSelectedItemPosition()) + currentSelectdList!!.get(
                            0
                        )).replace(
                            "*", ""
                        ).replace("...", "") + "..."
                    )
                } else {
                    textViewMessage.setText(
                        (list_of_templates.get(spinner.getSelectedItemPosition()) + currentSelectdList!!.get(
                            0
                        )).replace(
                            "*", ""
                        )
                    )
                }
            }
        })

        // Swaps the first word spinner to the checked category. Each branch sets spinner2's
        // adapter and reassigns currentSelectdList together, because onItemSelected looks up the
        // word by spinner2's position in currentSelectdList.
        chipGroupCategories.setOnCheckedChangeListener { group, checkedId ->

            if (checkedId != R.id.chipCustom) {
                spinner2.visibility = View.VISIBLE
                customMsg1.visibility = View.GONE
            }

            when (checkedId) {
                R.id.chipCharacters -> {
                    adapterSpinner2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_characters);
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_characters
                }
                R.id.chipObjects -> {
                    adapterSpinner2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_objects);
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_objects
                }
                R.id.chipTechniques -> {
                    adapterSpinner2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_techniques
                    );
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_techniques
                }
                R.id.chipActions -> {
                    adapterSpinner2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_actions);
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_actions
                }
                R.id.chipGeography -> {
                    adapterSpinner2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_geography
                    );
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_geography
                }
                R.id.chipOrientation -> {
                    adapterSpinner2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_orientation
                    );
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_orientation
                }
                R.id.chipBodyParts -> {
                    adapterSpinner2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_bodyParts
                    );
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_bodyParts
                }
                R.id.chipAttribute -> {
                    adapterSpinner2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_attribute
                    );
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_attribute
                }
                R.id.chipConcepts -> {
                    adapterSpinner2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_concepts);
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = list_cat_concepts
                }
                // The spinner gets the single-entry list_cat_custom so its position is 0, and the
                // list becomes whatever was last typed. INVISIBLE keeps the spinner's layout
                // space, unlike GONE, while customMsg1 is shown.
                R.id.chipCustom -> {
                    adapterSpinner2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_custom);
                    spinner2.setAdapter(adapterSpinner2);
                    currentSelectdList = arrayOf(customText1)
                    spinner2.visibility = View.INVISIBLE
                    customMsg1.visibility = View.VISIBLE
                }
            }

        }

        // Same flow as the etCustom1 watcher, but for the second part; only onTextChanged does
        // work.
        etCustom2.addTextChangedListener(object : TextWatcher {


            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Rebuilds the second part from the typed word at index 0 of the one-element list.
            // Conjunction position 0 clears the part whatever is typed. In the last branch "*" is
            // stripped before the word is appended, so a "*" typed by the user stays in the text
            // there.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                customText2 = s.toString();
                if (!chipCustom2.isChecked) return
                currentSelectdList2 = arrayOf(customText2);

                if (spinnerConjuction.getSelectedItemPosition() == 0) {

                    textViewMessage2nd.setText("")
                } else if (list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())
                        .startsWith("*")
                ) {
                    // Example: "and then " + "Wolf" + "****?" gives "and then Wolf****?", which
                    // becomes "and then Wolf?".
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + currentSelectdList2!!.get(
                            0
                        ) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        )).replace("*", "")
                    )
                } else if (list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())
                        .endsWith("*...")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        ) + currentSelectdList2!!.get(0)).replace(
                            "*", ""
                        ).replace("...", "") + "..."
                    )
                } else {
                    // Example: "so to speak " + "Need ****" becomes "so to speak Need " before the
                    // word is added, giving "so to speak Need Lava".
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        )).replace("*", "") + currentSelectdList2!!.get(0)
                    )
                }


            }
        })


        // Mirrors the first chip group for spinnerMsg2 and currentSelectdList2. The adapter and
        // the list field again change together so positions keep matching.
        chipGroupCategories2.setOnCheckedChangeListener { group, checkedId ->

            if (checkedId != R.id.chipCustom2) {
                spinnerMsg2.visibility = View.VISIBLE
                customMsg2.visibility = View.GONE
            }

            when (checkedId) {
                R.id.chipCharacters2 -> {
                    adapterSpinnerMsg2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_characters);
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_characters
                }
                R.id.chipObjects2 -> {
                    adapterSpinnerMsg2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_objects);
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_objects
                }
                R.id.chipTechniques2 -> {
                    adapterSpinnerMsg2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_techniques
                    );
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_techniques
                }
                R.id.chipActions2 -> {
                    adapterSpinnerMsg2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_actions);
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_actions
                }
                R.id.chipGeography2 -> {
                    adapterSpinnerMsg2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_geography
                    );
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_geography
                }
                R.id.chipOrientation2 -> {
                    adapterSpinnerMsg2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_orientation
                    );
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_orientation
                }
                R.id.chipBodyParts2 -> {
                    adapterSpinnerMsg2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_bodyParts
                    );
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_bodyParts
                }
                R.id.chipAttribute2 -> {
                    adapterSpinnerMsg2 = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_item,
                        list_cat_attribute
                    );
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_attribute
                }
                R.id.chipConcepts2 -> {
                    adapterSpinnerMsg2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_concepts);
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = list_cat_concepts
                }
                // Same custom handling as chipCustom: one hidden position 0 in spinnerMsg2, and
                // the last etCustom2 text as the list.
                R.id.chipCustom2 -> {
                    adapterSpinnerMsg2 =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item, list_cat_custom);
                    spinnerMsg2.setAdapter(adapterSpinnerMsg2);
                    currentSelectdList2 = arrayOf(customText2)
                    spinnerMsg2.visibility = View.INVISIBLE
                    customMsg2.visibility = View.VISIBLE
                }
            }

        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }

    // The first two spinner ids rebuild textViewMessage, and the other three rebuild
    // textViewMessage2nd. position is the new choice of the spinner that fired; every other input
    // is read from the other spinners' current selections. The tests run in a fixed order. "****?"
    // and "****" start with "*", so the word goes first. "Imminent ****..." does not start with
    // "*", so only the "*..." test catches it.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


        // parent is dereferenced with !!, so a null parent throws. Any id outside the five
        // spinners does nothing.
        when (parent!!.getId()) {
            R.id.spinner -> {
                // Example: "Enemy" + "**** ahead" gives "Enemy**** ahead", which becomes "Enemy
                // ahead"; "****" alone yields just the word.
                if (list_of_templates.get(position).startsWith("*")) {
                    textViewMessage.setText(
                        (currentSelectdList!!.get(spinner2.getSelectedItemPosition()) + list_of_templates.get(
                            position
                        )).replace("*", "")
                    )
                } else if (list_of_templates.get(position).endsWith("*...")) {
                    textViewMessage.setText(
                        (list_of_templates.get(
                            position
                        ) + currentSelectdList!!.get(spinner2.getSelectedItemPosition()))
                            .replace("*", "").replace("...", "") + "..."
                    )
                } else {
                    // Templates without "*" also land here: "Praise the Sun! " plus "Enemy" gives
                    // "Praise the Sun! Enemy".
                    textViewMessage.setText(
                        (list_of_templates.get(
                            position
                        ) + currentSelectdList!!.get(spinner2.getSelectedItemPosition()))
                            .replace("*", "")
                    )
                }
            }

            // The word spinner changed, so the template comes from spinner's current selection and
            // position picks the word from currentSelectdList.
            R.id.spinner2 -> {
                if (list_of_templates.get(spinner.getSelectedItemPosition()).startsWith("*")) {
                    textViewMessage.setText(
                        (currentSelectdList!!.get(position) + list_of_templates.get(spinner.getSelectedItemPosition())).replace(
                            "*",
                            ""
                        )
                    )
                } else if (list_of_templates.get(spinner.getSelectedItemPosition())
                        .endsWith("*...")
                ) {
                    textViewMessage.setText(
                        (list_of_templates.get(spinner.getSelectedItemPosition()) + currentSelectdList!!.get(
                            position
                        )).replace("*", "").replace("...", "") + "..."
                    )
                } else {
                    textViewMessage.setText(
                        (list_of_templates.get(spinner.getSelectedItemPosition()) + currentSelectdList!!.get(
                            position
                        )).replace("*", "")
                    )
                }
            }

            // The conjunction changed. Position 0 ("none") empties the second part; otherwise the
            // conjunction leads and the word and template combine as in the first part.
            R.id.spinnerConjuction -> {
                if (position == 0) {

                    textViewMessage2nd.setText("")
                } else if (list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())
                        .startsWith("*")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(position) + currentSelectdList2!!.get(
                            spinnerMsg2.getSelectedItemPosition()
                        ) + list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())).replace(
                            "*",
                            ""
                        )
                    )
                } else if (list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())
                        .endsWith("*...")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(position) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        ) + currentSelectdList2!!.get(spinnerMsg2.getSelectedItemPosition())).replace(
                            "*",
                            ""
                        ).replace("...", "") + "..."
                    )
                } else {
                    // Here "*" is removed from conjunction and template before the word is
                    // appended. For example, "or " + "Try ****" becomes "or Try " and then "or Try
                    // Fleeing".
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(position) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        )).replace("*", "") + currentSelectdList2!!.get(
                            spinnerMsg2.getSelectedItemPosition()
                        )
                    )
                }

            }

            // The second word changed. The conjunction is checked first, so picking a word while
            // "none" is selected leaves the second part empty.
            R.id.spinnerMsg2 -> {
                if (spinnerConjuction.getSelectedItemPosition() == 0) {

                    textViewMessage2nd.setText("")
                } else if (list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())
                        .startsWith("*")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + currentSelectdList2!!.get(
                            position
                        ) + list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())).replace(
                            "*",
                            ""
                        )
                    )
                } else if (list_of_templates.get(spinnerTemplate2.getSelectedItemPosition())
                        .endsWith("*...")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        ) + currentSelectdList2!!.get(position)).replace(
                            "*",
                            ""
                        ).replace("...", "") + "..."
                    )
                } else {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + list_of_templates.get(
                            spinnerTemplate2.getSelectedItemPosition()
                        )).replace("*", "") + currentSelectdList2!!.get(position)
                    )
                }


            }

            // The second template changed. The same three cases apply, with position indexing
            // list_of_templates.
            R.id.spinnerTemplate2 -> {
                if (spinnerConjuction.getSelectedItemPosition() == 0) {

                    textViewMessage2nd.setText("")
                } else if (list_of_templates.get(position)
                        .startsWith("*")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + currentSelectdList2!!.get(
                            spinnerMsg2.getSelectedItemPosition()
                        ) + list_of_templates.get(position)).replace(
                            "*",
                            ""
                        )
                    )
                } else if (list_of_templates.get(position)
                        .endsWith("*...")
                ) {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + list_of_templates.get(
                            position
                        ) + currentSelectdList2!!.get(spinnerMsg2.getSelectedItemPosition())).replace(
                            "*",
                            ""
                        ).replace("...", "") + "..."
                    )
                } else {
                    textViewMessage2nd.setText(
                        (list_of_conjunctions.get(spinnerConjuction.getSelectedItemPosition()) + list_of_templates.get(
                            position
                        )).replace("*", "") + currentSelectdList2!!.get(
                            spinnerMsg2.getSelectedItemPosition()
                        )
                    )
                }

            }
        }
    }

    // Returning true lets the inflated menu_main items show.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            // The settings item is consumed without any action. Every other item goes to the
            // default handling.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }
}
