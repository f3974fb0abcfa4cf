// Stand-in for an unidentified list-header library (no registry serves it):
// i.a(listView).a(headerView).b().a() moves the header view out of its place in the layout into
// the list as a header, so it scrolls together with the rows.
package g.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class i {
    private final ListView listView;
    private View header;
    private boolean selectable = true;

    private i(ListView listView) {
        this.listView = listView;
    }

    /** Starts attaching to the list. */
    public static i a(ListView listView) {
        return new i(listView);
    }

    /** The view to show as the list's header. */
    public i a(View header) {
        this.header = header;
        return this;
    }

    /** The header takes no taps of its own. */
    public i b() {
        this.selectable = false;
        return this;
    }

    /** Attaches the header to the list. */
    public void a() {
        if (listView == null || header == null) {
            return;
        }
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        listView.addHeaderView(header, null, selectable);
    }
}
