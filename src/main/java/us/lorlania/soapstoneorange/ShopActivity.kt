/*
 * Shows the activity_shop layout and keeps no state of its own.
 */
package us.lorlania.soapstoneorange

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ShopActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
    }
}
