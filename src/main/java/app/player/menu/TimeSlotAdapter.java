package app.player.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.Channel;
import app.channel.CategoryList;
import app.channel.ProgramSchedule;
import app.channel.Suggestion;

import com.player.activity.PlayerActivity$ScheduleHandler;
import com.player.views.ScrollTextView;
import com.tianwei.diyp.live.R;

import n.NPStringFog;

import setting.MySettings;

/**
 * TimeSlotAdapter - Adapter for EPG time slots in the program schedule
 * 
 * Shows the programs of the selected day with their time range, description and
 * a status label for playback, the running program and appointments.
 */
public class TimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  
  /**
   * ViewHolder for time slot items in the EPG schedule
   * Contains views for displaying program time, description, and status indicators
   */
  public static class SlotHolder extends RecyclerView.ViewHolder {
    /** Start and end time of the program */
    public TextView title;
    /** Scrolling text view for program description */
    public ScrollTextView subtitle;
    /** Status text view for appointments, current program indicators, etc. */
    public TextView statusText;
    
    /**
     * Constructor for SlotHolder
     * @param itemView The view representing the time slot item
     */
    public SlotHolder(View itemView) {
      super(itemView);
      this.title = (TextView) itemView.findViewById(R.id.id0146);
      this.subtitle = (ScrollTextView) itemView.findViewById(R.id.id0145);
      this.statusText = (TextView) itemView.findViewById(R.id.id014a);
      
      this.title.setTextSize(0, (float) ((ScreenMetrics.unitWidth * 7) / 10));
      this.subtitle.setTextSize(0, (float) ((ScreenMetrics.unitWidth * 8) / 10));
      this.statusText.setTextSize(0, (float) ((ScreenMetrics.unitWidth * 3) / 5));
      
      ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
      itemLayoutParams.height = ScreenMetrics.itemHeight;
      itemView.setLayoutParams(itemLayoutParams);
      
      int statusTextWidth = (int) this.statusText.getPaint().measureText("正在播放");
      ViewGroup.LayoutParams statusTextLayoutParams = this.statusText.getLayoutParams();
      statusTextLayoutParams.width = statusTextWidth;
      this.statusText.setLayoutParams(statusTextLayoutParams);
    }
  }
  
  /** Context used for inflating views and resolving resources */
  public Context context;
  /** Channel object containing the program schedule data */
  public Channel schedule;
  
  /**
   * Constructor for TimeSlotAdapter
   * @param context Context used for views and resources
   * @param schedule Channel object containing program schedule data
   */
  public TimeSlotAdapter(Context context, Channel schedule) {
    this.context = context;
    this.schedule = schedule;
  }
  
  /**
   * Returns the total number of time slots to display
   * Depends on the currently selected day in the schedule
   * @return Number of time slots for the selected day
   */
  @Override
  public int getItemCount() {
    return this.schedule.schedules.size() > ScheduleState.selectedDay
        ? this.schedule.schedules.get(ScheduleState.selectedDay).size()
        : 0;
  }
  
  /**
   * Creates new ViewHolder instances for time slots
   * @param parent Parent view group that will contain the item
   * @param viewType View type (unused)
   * @return New SlotHolder instance
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SlotHolder(LayoutInflater.from(this.context).inflate(R.layout.layout0026, parent, false));
  }
  
  /**
   * Binds data to time slot ViewHolder
   * Handles program information display and various view states
   * @param viewHolder The ViewHolder to bind data to
   * @param position Position in the list
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    final ProgramSchedule schedule = this.schedule.schedules.get(ScheduleState.selectedDay);
    final SlotHolder slotHolder = (SlotHolder) viewHolder;
    Suggestion suggestion = schedule.get(position);
    
    // Set program time and description if available
    if (!suggestion.startTime.isEmpty()) {
      slotHolder.title.setText(suggestion.startTime + "-" + suggestion.endTime);
      slotHolder.subtitle.setText(suggestion.description);
    } else {
      slotHolder.title.setText("");
      slotHolder.subtitle.setText("");
    }
    
    final int currentProgramIndex = schedule.indexOfCurrent();
    
    // Handle different view states based on selected day
    if (ScheduleState.selectedDay == 6) { // Today's schedule
      if (currentProgramIndex == position) {
        // Currently playing program
        slotHolder.statusText.setText("正在播放");
        slotHolder.statusText.setVisibility(View.VISIBLE);
        slotHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.color0047));
        slotHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.color0047));
        slotHolder.subtitle.setTextColor(ContextCompat.getColor(this.context, R.color.color0047));
      } else if (currentProgramIndex > position) {
        // Past programs - show cached status
        this.bindVisibility(slotHolder, schedule.cached);
      } else {
        // Future programs - show appointment options
        this.bindAppointmentText(slotHolder, position);
      }
    } else if (ScheduleState.selectedDay < 6) { // Past days
      this.bindVisibility(slotHolder, schedule.cached);
    } else { // Future days
      this.bindAppointmentText(slotHolder, position);
    }
    
    // Highlight currently playing category/channel/program
    if (CategoryList.isSyncing && 
        ScheduleState.playingDay == ScheduleState.selectedDay &&
        ScheduleState.playingSlot == position &&
        ScheduleState.playingCategory == CategoryList.categoryIndex &&
        ScheduleState.playingChannel == CategoryList.channelIndex) {
      slotHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.color0034));
      slotHolder.subtitle.setTextColor(ContextCompat.getColor(this.context, R.color.color0034));
      slotHolder.statusText.setText("回看中");
      slotHolder.statusText.setVisibility(View.VISIBLE);
      slotHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.color0034));
    }
    
    // Handle selection highlighting when the slot list has focus
    if (ScheduleState.viewMode == 3) {
      if (ScheduleState.selectedSlot == position) {
        // Currently selected slot
        slotHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
        slotHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
        slotHolder.subtitle.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
        slotHolder.itemView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.draw0063));
        slotHolder.subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      } else {
        // Unselected slot
        slotHolder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
        slotHolder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
      }
    } else {
      // Default view mode
      slotHolder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
      slotHolder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }
    
    // Handle click events
    slotHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (ScheduleState.selectedDay >= 6) {
          if (ScheduleState.selectedDay == 6) {
            if (position < currentProgramIndex) {
              // Past program - start playback
              ScheduleState.selectedSlot = position;
              ScheduleState.playingDay = ScheduleState.selectedDay;
              ScheduleState.playingSlot = ScheduleState.selectedSlot;
              ((PlayerActivity$ScheduleHandler) ScheduleState.listener).onPlaybackSelected(
                  ScheduleState.playingCategory, 
                  ScheduleState.playingChannel, 
                  ScheduleState.selectedDay, 
                  position);
            } else if (position == currentProgramIndex) {
              // Currently playing program
              ((PlayerActivity$ScheduleHandler) ScheduleState.listener).onLiveSelected(
                  ScheduleState.playingCategory, 
                  ScheduleState.playingChannel);
            } else {
              // Future program - book it and refresh the previous and new appointment rows
              TimeSlotAdapter.this.notifyItemChanged(MySettings.get().getAppointment(4));
              ((PlayerActivity$ScheduleHandler) ScheduleState.listener).onAppointmentSelected(
                  ScheduleState.playingCategory, 
                  ScheduleState.playingChannel, 
                  ScheduleState.selectedDay, 
                  position);
              TimeSlotAdapter.this.notifyItemChanged(position);
            }
          } else {
            // Future day - book it and refresh the previous and new appointment rows
            TimeSlotAdapter.this.notifyItemChanged(MySettings.get().getAppointment(4));
            ((PlayerActivity$ScheduleHandler) ScheduleState.listener).onAppointmentSelected(
                ScheduleState.playingCategory, 
                ScheduleState.playingChannel, 
                ScheduleState.selectedDay, 
                position);
            TimeSlotAdapter.this.notifyItemChanged(position);
          }
        } else {
          // Past day - start playback
          ScheduleState.selectedSlot = position;
          ScheduleState.playingDay = ScheduleState.selectedDay;
          ScheduleState.playingSlot = ScheduleState.selectedSlot;
          ((PlayerActivity$ScheduleHandler) ScheduleState.listener).onPlaybackSelected(
              ScheduleState.playingCategory, 
              ScheduleState.playingChannel, 
              ScheduleState.selectedDay, 
              position);
        }
      }
    });
  }
  
  /**
   * Binds appointment information to the slot view
   * Shows appointment status for future programs
   * @param viewHolder The SlotHolder to update
   * @param position Position in the list
   */
  public final void bindAppointmentText(SlotHolder viewHolder, int position) {
    viewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
    viewHolder.subtitle.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
    viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
    viewHolder.statusText.setVisibility(View.VISIBLE);
    
    // Check if this is the current appointment
    if (MySettings.get().getAppointment(1) == ScheduleState.playingCategory &&
        MySettings.get().getAppointment(2) == ScheduleState.playingChannel &&
        MySettings.get().getAppointment(3) == ScheduleState.selectedDay &&
        MySettings.get().getAppointment(4) == position) {
      // This is the active appointment
      MySettings.get().getAppointTs();
      long currentTime = System.currentTimeMillis() / 1000L;
      viewHolder.statusText.setText("已预约");
    } else {
      // Available for appointment
      viewHolder.statusText.setText("预约");
    }
  }
  
  /**
   * Sets visibility of the status label based on cache status
   * @param viewHolder The SlotHolder to update
   * @param isCached Whether the program is cached/available
   */
  public final void bindVisibility(SlotHolder viewHolder, boolean isCached) {
    if (isCached) {
      viewHolder.statusText.setText("回看");
      viewHolder.statusText.setVisibility(View.VISIBLE);
    } else {
      viewHolder.statusText.setVisibility(View.GONE);
    }
    
    // Set standard colors
    viewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
    viewHolder.statusText.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
    viewHolder.subtitle.setTextColor(ContextCompat.getColor(this.context, R.color.color004b));
  }
}
