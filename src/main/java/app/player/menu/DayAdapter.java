package app.player.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tianwei.diyp.live.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import n.NPStringFog;

/**
 * DayAdapter - Adapter for day selection in the program schedule
 * 
 * Displays the day labels for EPG navigation and reports day selection.
 */
public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  
  /**
   * ViewHolder for day selection items
   * Contains a single TextView for displaying the day label
   */
  public class DayHolder extends RecyclerView.ViewHolder {
    /** Label showing the day name */
    public TextView label;
    
    /**
     * Constructor for DayHolder
     * @param itemView The view representing the day item
     */
    public DayHolder(View itemView) {
      super(itemView);
      this.label = (TextView) itemView.findViewById(R.id.id015c);
      this.label.setTextSize(0, (float) ScreenMetrics.unitWidth);
      
      ViewGroup.LayoutParams viewLayoutParams = itemView.getLayoutParams();
      viewLayoutParams.height = ScreenMetrics.rowHeight;
      itemView.setLayoutParams(viewLayoutParams);
    }
  }
  
  /** Context used for inflating views and resolving resources */
  public Context context;
  /** List of day labels to display */
  public List<String> days;
  /** Listener for day selection events */
  public DaySelectListener listener;
  
  /**
   * Constructor for DayAdapter
   * Initializes the day list with its labels and ordering
   * @param context Context used for views and resources
   */
  public DayAdapter(Context context) {
    this.context = context;
    this.days = new ArrayList<>();
    
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    int currentDayOfWeek = calendar.get(7);
    
    // Six weekday labels, rotated by the current day of the week
    for (int i = 1; i < 7; i++) {
      String[] weekDays = new String[]{
        "周日",
        "周一",
        "周二",
        "周三",
        "周四",
        "周五",
        "周六"
      };
      this.days.add(weekDays[(currentDayOfWeek - 1 + i) % 7]);
    }
    
    // Fixed labels after the weekdays
    this.days.add("今天");
    this.days.add("明天");
    this.days.add("后天");
  }
  
  /**
   * Returns the total number of day items
   * @return Number of day items
   */
  @Override
  public int getItemCount() {
    return this.days.size();
  }
  
  /**
   * Creates new ViewHolder instances for day items
   * @param parent Parent view group that will contain the item
   * @param viewType View type (unused)
   * @return New DayHolder instance
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new DayHolder(LayoutInflater.from(this.context).inflate(R.layout.layout0027, parent, false));
  }
  
  /**
   * Binds data to day ViewHolder
   * Handles different view modes and selection states
   * @param viewHolder The ViewHolder to bind data to
   * @param position Position in the list
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    DayHolder dayHolder = (DayHolder) viewHolder;
    dayHolder.label.setText(this.days.get(position));
    
    // Handle different view modes
    if (ScheduleState.viewMode == 2) {
      // Day list has focus - highlight the selected day's background
      if (ScheduleState.selectedDay == position) {
        dayHolder.label.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
        dayHolder.itemView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.draw0063));
      } else {
        dayHolder.label.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
        dayHolder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
      }
    } else {
      // Default view mode
      if (ScheduleState.selectedDay == position) {
        // Selected day
        dayHolder.label.setTextColor(ContextCompat.getColor(this.context, R.color.color0047));
      } else {
        // Unselected day
        dayHolder.label.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
      }
      dayHolder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }
    
    // Handle click events
    dayHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (DayAdapter.this.listener != null) {
          DayAdapter.this.listener.onDaySelected(position);
        }
      }
    });
  }
}
