/*
 * Shows the channels of one ChannelGroup as rows and tracks a single selected row. Each row fills
 * two text fields from a channel's title and url and shows a mark only on favourites; the selected
 * row gets a highlight drawable and takes the focus. Moving the focus onto a row selects it, so
 * remote navigation and selectPosition keep selection and focus together, and the selection
 * listener hears of each change. Clicks, long clicks and keys are handed to the listener fields
 * along with the row's position, and any of those fields may be null.
 */
package app.player.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelGroup;

import com.tianwei.diyp.live.R;

/** The channels of one group: number and name per row, and a mark on favourites. */
public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemListener {
        void onItem(View view, int position);
    }

    public interface KeyListener {
        boolean onKey(View view, int keyCode, KeyEvent event, int position);
    }

    public static class ChannelHolder extends RecyclerView.ViewHolder {
        public final TextView number;
        public final TextView name;
        public final TextView mark;

        public ChannelHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.id0171);
            name = itemView.findViewById(R.id.id0172);
            mark = itemView.findViewById(R.id.id0173);
            // Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so text size and row height are pixel
            // values from ScreenMetrics rather than from the layout.
            number.setTextSize(0, ScreenMetrics.unitWidth);
            name.setTextSize(0, ScreenMetrics.unitWidth);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = ScreenMetrics.itemHeight;
            itemView.setLayoutParams(params);
        }
    }

    public Context context;
    public ChannelGroup group;
    /**
     * Stays -1 until selectPosition is first called.
     */
    public int selected = -1;
    public ItemListener onItemClickListener;
    public ItemListener onItemSelectedListener;
    public ItemListener onItemLongClickListener;
    public KeyListener onItemKeyListener;

    public ChannelListAdapter(Context context, ChannelGroup group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public int getItemCount() {
        return group.channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(context).inflate(R.layout.layout0021, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChannelHolder holder = (ChannelHolder) viewHolder;
        holder.number.setText(group.channels.get(position).title);
        holder.name.setText(group.channels.get(position).url);
        holder.mark.setVisibility(group.channels.get(position).favored ? View.VISIBLE : View.GONE);
        // Every bind sets the background again, because a recycled view may still carry the
        // highlight of another row.
        holder.itemView.setBackground(position == selected ? ContextCompat.getDrawable(context, R.drawable.draw0063) : new ColorDrawable(Color.TRANSPARENT));
        // Asking for focus fires this row's focus listener, but there position already equals
        // selected, so selectPosition is not called again.
        if (position == selected && !holder.itemView.isFocused()) {
            holder.itemView.requestFocus();
        }
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItem(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItem(v, position);
            }
            // Long clicks are always consumed, even with no listener, so no ordinary click follows
            // them.
            return true;
        });
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && position != selected) {
                selectPosition(position);
            }
        });
        // A key counts as handled only when a key listener exists and returns true.
        holder.itemView.setOnKeyListener((v, keyCode, event) -> onItemKeyListener != null && onItemKeyListener.onKey(v, keyCode, event, position));
    }

    /** marks the row as the selected one, gives it the focus and tells the selection listener */
    public void selectPosition(int position) {
        int old = selected;
        selected = position;
        // Rebinding the old and new rows moves the highlight, and the new row's bind also gives it
        // the focus.
        notifyItemChanged(old);
        notifyItemChanged(position);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItem(null, position);
        }
    }
}
