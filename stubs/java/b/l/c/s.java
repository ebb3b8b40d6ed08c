package b.l.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx RecyclerView: a small vertical list that creates one holder per item through its
 * adapter, binds it, rebinds changed items and scrolls to a position.
 */
public class s extends ScrollView {

    /** adapter */
    public abstract static class e {
        public final f a_3 = new f();

        public abstract int a();

        public abstract z a(ViewGroup parent, int viewType);

        public abstract void a(z holder, int position);

        /** item changed */
        public final void a(int position) {
            a_3.a(position, 1);
        }
    }

    /** the adapter's change notifier */
    public static class f {
        s list;

        /** items changed; a list whose count changed is laid out anew, as RecyclerView's next layout does */
        public void a(int start, int count) {
            if (list != null && list.holders.size() != list.adapter.a()) {
                list.setAdapter(list.adapter);
            } else if (list != null) {
                for (int i = Math.max(0, start); i < start + count && i < list.holders.size(); i++) {
                    list.adapter.a(list.holders.get(i), i);
                }
            }
        }
    }

    /** holder */
    public static class z {
        public final View a_3;
        int position = -1;

        public z(View itemView) {
            a_3 = itemView;
        }

        public final int c() {
            return position;
        }
    }

    /** scroll listener */
    public abstract static class q {
        public void a(s list, int newState) {
        }
    }

    /** layout manager */
    public class o {
        /** scroll to position */
        public void g(int position) {
            if (position >= 0 && position < holders.size()) {
                scrollTo(0, holders.get(position).a_3.getTop());
            }
        }
    }

    private final LinearLayout items;
    private final List<q> listeners = new ArrayList<>();
    private final List<z> holders = new ArrayList<>();
    private final o layoutManager = new o();
    private e adapter;

    public s(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(e adapter) {
        if (this.adapter != null) {
            this.adapter.a_3.list = null;
        }
        this.adapter = adapter;
        items.removeAllViews();
        holders.clear();
        adapter.a_3.list = this;
        for (int i = 0; i < adapter.a(); i++) {
            z holder = adapter.a(items, 0);
            holder.position = i;
            holders.add(holder);
            items.addView(holder.a_3);
            adapter.a(holder, i);
        }
        // a focus left on the list itself goes to the first row, as RecyclerView's layout recovers it
        if (isFocused() && !holders.isEmpty()) {
            holders.get(0).a_3.requestFocus();
        }
    }

    public e getAdapter() {
        return adapter;
    }

    public o getLayoutManager() {
        return layoutManager;
    }

    /** scroll to position */
    public void d(int position) {
        layoutManager.g(position);
    }

    /** add scroll listener */
    public void a(q listener) {
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (q listener : listeners) {
            listener.a(this, 1);
        }
    }
}
