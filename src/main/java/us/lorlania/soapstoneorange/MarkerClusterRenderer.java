/*
 * Draws each clustered map item as a flat marker whose icon is a soapstone image picked from the
 * item's title and turned by the item's rotation. One IconGenerator and one ImageView, set up in
 * the constructor, are reconfigured for every item and then rendered to a bitmap, so icons are
 * made strictly one after another. Clusters keep the default look except for their fill color.
 */
package us.lorlania.soapstoneorange;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class MarkerClusterRenderer extends DefaultClusterRenderer<MyItem>{

    /**
     * Shared by every item: onBeforeClusterItemRendered changes this generator and the image view,
     * then takes a bitmap snapshot.
     */
    private final IconGenerator iconGenerator;
    private final ImageView markerImageView;
    private final String usersId;

    public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager, String usersId) {
        super(context, map, clusterManager);

        // Grabbing usersId
        this.usersId = usersId;

        // Sets marker size based off the screen's height.
        int height;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts pixel height to dp: 1920 px at density 3.0 is 640 dp, below 800, so the image
        // view becomes 150 by 150. The layout params take those numbers as pixels.
        float dpHeight = metrics.heightPixels / metrics.density;
        if (dpHeight < 800) {
            height = 150;
        } else {
            height = 175;
        }

        iconGenerator = new IconGenerator(context);
        markerImageView = new ImageView(context);
        markerImageView.setLayoutParams(new ViewGroup.LayoutParams(height,height));
        iconGenerator.setColor(Color.parseColor("#000000"));
        iconGenerator.setContentView(markerImageView);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
        // The title must hold an integer; a non-numeric title makes parseInt throw. 0 picks
        // soapstone_1, and any other number picks soapstone_2.
        switch(Integer.parseInt(item.getTitle())) {
            case 0:
                markerImageView.setImageResource(R.drawable.soapstone_1);
                break;
            default:
                markerImageView.setImageResource(R.drawable.soapstone_2);
                break;
        }
        markerImageView.setRotation(item.getRotation());

        ColorDrawable c = new ColorDrawable(0);

        // getCreatorId must not return null here, or equals throws. Both colors have zero alpha,
        // and the background is then set to a ColorDrawable of 0, which is fully transparent.
        if (item.getCreatorId().equals(usersId)) {
            iconGenerator.setColor(Color.parseColor("#00262626"));
        } else {
            // No ring
            iconGenerator.setColor(Color.parseColor("#00000000"));
        }
        iconGenerator.setBackground(c);

        // makeIcon renders the view as it is at this moment, so the image and rotation must be set
        // before this line.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        markerOptions.title(item.getTitle());
        // A flat marker lies against the map surface and turns with the map instead of facing the
        // screen.
        markerOptions.flat(true);
    }

    /**
     * Returns the same orange for every cluster size; clusterSize is not used.
     */
    @Override
    protected int getColor(int clusterSize) {
        // Custom color for the map cluster circle
        return Color.parseColor("#ffff8800");
    }
}
