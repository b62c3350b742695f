/*
 * Signs in as driver 101, opens the second wallet tab, and opens the detail of the first trip in
 * its list. The test checks the detail's texts, rating, route and markers. The list, the detail
 * and the map all fill in asynchronously, so each check first waits with waitUntil.
 */
package sellezo.com.sellezo;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TripDetailTest extends AppTest {
    @Test
    public void finishedTripShowsItsFieldsRatingAndRoute() {
        signIn("012345678", "secret101");
        MyWalletActivity wallet = open(MyWalletActivity.class);
        ((TabLayout) wallet.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView rows = wallet.findViewById(R.id.list_item);
        // The rows arrive from the server on another thread, so the test waits for the first one
        // to appear.
        waitUntil(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MyWalletCompleteDetailActivity detail = follow(nextStarted(wallet, MyWalletCompleteDetailActivity.class));
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Riverside"));
        // texts lists each shown TextView on its own line in view tree order, so this exact
        // sequence also fixes the order of the fields.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Driver: Dara Sok\n Order No. 1005\n END TRIP\n"
                + "Riverside\nToul Tom Poung\nDistance 2.9 km\n 7,600 riels\n6,000 riels\n"));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.layout_mywallet_complete_detail_rating)).getRating(), 0);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.layout_mywallet_complete_map))
                .getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        // Only the route's first and last points are compared, written as "lat,lng lat,lng".
        assertEquals("11.57,104.929 11.547,104.919", route.get(0).latitude + "," + route.get(0).longitude + " "
                + route.get(route.size() - 1).latitude + "," + route.get(route.size() - 1).longitude);
        // The two markers are expected alongside the route.
        assertEquals(2, map[0].getMarkers().size());
    }
}
