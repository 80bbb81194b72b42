// Stand-in for the navigation library's NavController (the navigation library built on the
// support fragments is not served): reads a navigation graph resource and shows its fragment
// destinations in one container of a FragmentManager, keeping the way back on its back stack.
package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class NavController {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final SparseArray<String> destinations = new SparseArray<>();
    private final SparseIntArray actions = new SparseIntArray();
    private int startDestination;

    public NavController(Context context, FragmentManager fragmentManager, int containerId, int graphId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        readGraph(context.getResources().getXml(graphId));
    }

    public void showStartDestination() {
        fragmentManager.beginTransaction()
                .add(containerId, newFragment(startDestination))
                .commit();
    }

    /**
     * Only action ids are looked up here, in one table for the whole graph whatever fragment is
     * showing. The library also accepts a destination id and looks actions up on the current
     * destination first; a destination id throws here.
     */
    public void navigate(int actionId) {
        int destination = actions.get(actionId);
        if (destination == 0) {
            throw new IllegalArgumentException("navigation action " + actionId + " is not in the graph");
        }
        fragmentManager.beginTransaction()
                .replace(containerId, newFragment(destination))
                .addToBackStack(null)
                .commit();
    }

    public boolean navigateUp() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        fragmentManager.popBackStack();
        return true;
    }

    private Fragment newFragment(int destination) {
        String className = destinations.get(destination);
        if (className == null) {
            throw new IllegalArgumentException("navigation destination " + destination + " is not in the graph");
        }
        return Fragment.instantiate(context, className);
    }

    private void readGraph(XmlResourceParser parser) {
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only fragment and action tags are read. A nested navigation tag overwrites the
                // start destination here instead of forming a nested graph as in the library.
                switch (parser.getName()) {
                    case "navigation":
                        startDestination = resourceAttribute(parser, "startDestination");
                        break;
                    case "fragment":
                        destinations.put(resourceAttribute(parser, "id"), attribute(parser, "name"));
                        break;
                    case "action":
                        actions.put(resourceAttribute(parser, "id"), resourceAttribute(parser, "destination"));
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("can not read the navigation graph", e);
        } finally {
            parser.close();
        }
    }

    private static int resourceAttribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    private static String attribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
