/*
 * Handles taps on the map screen's add button, branching on sign-in, database connection and
 * whether the user is already in placing mode. In placing mode it calls getUsersCreatedItems, then
 * does one of three things: opens the add-message sheet at the camera target, moves the camera to
 * the user's existing message in the area, or sends the camera back to the last known location.
 * Outside placing mode it requests the device's last location for UserLocationSuccessListener.
 * This happens only when a soapstone is available and fine location permission is granted.
 * Soapstone counts come from SoapstoneFactory reading the activity's shared preferences, and with
 * none left the reward dialog is shown.
 */
package us.lorlania.soapstoneorange

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton

import us.lorlania.soapstoneorange.fragments.ModalBottomSheetAddMessage
import us.lorlania.soapstoneorange.rewards.SoapstoneFactory

internal class MapsActivityOnMapReadyClickListener(private val mapsActivity: MapsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The checks run in order, so a signed-out user sees only the sign-in message even when
        // offline.
        if(mapsActivity.currentUser == null){
            Toast.makeText(mapsActivity, "You must be signed in to place Soapstones",Toast.LENGTH_LONG).show()
        }else if(!mapsActivity.isConnectedToDatabase) {
            Toast.makeText(mapsActivity, "Cannot place Soapstone: Check network connection", Toast.LENGTH_LONG).show()
        }
        else if (mapsActivity.isUserPlacing) {
            // Clears the marker selection and hides the delete action before the placement checks;
            // invalidateOptionsMenu makes the menu redraw with that state.
            mapsActivity.hideDeleteMessage = true;
            mapsActivity.currentSelectedMarker = null;
            mapsActivity.invalidateOptionsMenu()
            mapsActivity.getUsersCreatedItems();

            // This is non-null when the user already has a message in this area, and its position
            // is used below to move the camera.
            val existingMarker = mapsActivity.userHasMessageInTheArea();

            // Placing needs both conditions. If placing is not allowed and no message was found,
            // the last else branch runs instead.
            if (mapsActivity.canUserPlaceMessage() && existingMarker == null) {
                // At least one soapstone must remain; at zero the reward dialog opens instead of
                // the sheet.
                if (SoapstoneFactory.getCurrentSoapstoneCount(mapsActivity.sharedPreference) >= 1) {
                    val fab = mapsActivity.findViewById<FloatingActionButton>(R.id.barFabAdd)
                    fab.setImageDrawable(ContextCompat.getDrawable(mapsActivity,R.drawable.ic_add))
                    // Placing mode ends before the sheet opens, so the next tap goes to the
                    // non-placing branch.
                    mapsActivity.isUserPlacing = false
                    val lat = mapsActivity.mMap.cameraPosition.target.latitude
                    val lon = mapsActivity.mMap.cameraPosition.target.longitude

                    val addMessageFragment = ModalBottomSheetAddMessage(ModalBottomSheetAddMessageCallback(mapsActivity))
                    val bundle = Bundle()
                    // The camera target's coordinates are passed to the sheet under the keys "lat"
                    // and "lng".
                    bundle.putDouble("lat", lat);
                    bundle.putDouble("lng", lon);
                    addMessageFragment.arguments = bundle
                    addMessageFragment.show(mapsActivity.supportFragmentManager,
                            "modalBottomSheetAddMessage.tag")
                } else {
                    mapsActivity.showRewardDialog()
                }
            } else if (existingMarker != null) {
                Toast.makeText(mapsActivity, "Cannot place, you already have a message in this zone.", Toast.LENGTH_SHORT).show()

                // Only the centre moves to the existing message, and the current zoom is kept.
                mapsActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(existingMarker.getPosition().latitude, existingMarker.getPosition().longitude), mapsActivity.mMap.cameraPosition.zoom))
                mapsActivity.hideDeleteMessage = true
                mapsActivity.currentSelectedMarker = null;
                mapsActivity.invalidateOptionsMenu()
                mapsActivity.removeCircles();

                // Passing null removes the camera target bounds, and the zoom limits are reset, so
                // the map can move freely again.
                mapsActivity.mMap.setLatLngBoundsForCameraTarget(null)
                mapsActivity.mMap.resetMinMaxZoomPreference()
                // Leaves placing mode: the FAB returns to the centre with the add icon.
                if (mapsActivity.isUserPlacing) {
                    val mBottomAppBar = mapsActivity.findViewById<BottomAppBar>(R.id.bar)
                    mBottomAppBar!!.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_CENTER)
                    val fab = mapsActivity.findViewById<FloatingActionButton>(R.id.barFabAdd)
                    fab.setImageDrawable(ContextCompat.getDrawable(mapsActivity, R.drawable.ic_add))
                    mapsActivity.isUserPlacing = false
                }
            } else {
                // The camera returns to lastKnowLoc at the current zoom; the !! throws if
                // lastKnowLoc is null.
                Toast.makeText(mapsActivity, "Cannot place here. Move camera within bounds.", Toast.LENGTH_SHORT).show()
                mapsActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(mapsActivity.lastKnowLoc!!.latitude, mapsActivity.lastKnowLoc!!.longitude), mapsActivity.mMap.cameraPosition.zoom))
            }
        } else {
            if (SoapstoneFactory.getCurrentSoapstoneCount(mapsActivity.sharedPreference) >= 1) {
                //user has soapstone(s)

                if (ContextCompat.checkSelfPermission(mapsActivity,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // This runs only with fine location permission granted, so without it the tap
                    // does nothing. On success, the last location goes to
                    // UserLocationSuccessListener.
                    mapsActivity.fusedLocationClient.lastLocation
                            .addOnSuccessListener(UserLocationSuccessListener(mapsActivity))
                }
            } else {
                mapsActivity.showRewardDialog()
            }
        }
    }

}
