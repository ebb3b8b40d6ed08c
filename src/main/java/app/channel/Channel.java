/*
 * Holds one channel: title, main url, alternate source urls split from '#'-joined strings, and a
 * schedule list whose seventh entry drives the now-playing and next-program text. The JSON
 * constructor and toJson carry only title, url and sources, while groupName and favored are set by
 * ChannelGroup. Each static helper casts its Object arguments to one player, view, activity or
 * popup type and makes a single call, so a wrong type throws ClassCastException.
 */
package app.channel;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.NetUtils;
import app.player.menu.ChannelListPopup;

import com.player.activity.PlayerActivity;
import com.player.views.GVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import n.NPStringFog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Channel {
	public String title;
	public String url;
	public ArrayList<String> aliases;
	public ArrayList<String> sources;
	public String logo = "";
	public static boolean enabled = true;
	
	public int index;
	public String groupName;
	public boolean favored = false;
	public List<ProgramSchedule> schedules;
	public boolean pending = false;
	
	/**
	 * Leaves title and url null and adds one empty schedule, so with fewer than seven schedules
	 * getNowPlaying returns its fallback.
	 */
	public Channel(){
		sources = new ArrayList<String>();
		aliases = new ArrayList<String>();
		schedules = new ArrayList<ProgramSchedule>();
		schedules.clear();
		schedules.add(new ProgramSchedule());
	}
	
	public Channel(JSONObject jo) {
		sources = new ArrayList<String>();
		aliases = new ArrayList<String>();
		schedules = new ArrayList<ProgramSchedule>();
		try {
			title = jo.optString("title");
			url = jo.optString("url");
			JSONArray sourceArray = jo.optJSONArray("sources");
			// A missing sources array is skipped. An entry such as 'a#b##c' splits to a, b, empty,
			// c, and only a, b and c are added.
			for(int j=0; sourceArray != null && j<sourceArray.length();j++){
				String str = sourceArray.optString(j).trim();
				NetUtils.matchesBlockedKeyword(str);
				String regex = "#";
				if(str.contains(regex)) {
					String[] list = str.split("#");
					for(String subStr : list) {
						if(!subStr.trim().equals("")) {
							sources.add(subStr.trim());
						}
					}
				}
				else {
					// An entry without '#' is added even if it is empty after trimming.
					sources.add(str.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			title = NPStringFog.decode(new byte[]{}, "", 2124568511L);
			url = NPStringFog.decode(new byte[]{}, "", -45472250L);
		}
		// Adds seven references to one shared schedule with a single all-day entry. Slot 6 is the
		// one read by getNowPlaying and getNextProgram, and a change made through any slot shows
		// in all seven.
		schedules.clear();
		Suggestion suggestion = new Suggestion("精彩节目", "00:00", "23:59");
		ProgramSchedule ps = new ProgramSchedule();
		ps.add(suggestion);
		schedules.add(ps);
		schedules.add(ps);
		schedules.add(ps);
		schedules.add(ps);
		schedules.add(ps);
		schedules.add(ps);
		schedules.add(ps);
	}

	public static void setBufferingUpdateListener(Object player, Object listener) {
		((IMediaPlayer) player).setOnBufferingUpdateListener((IMediaPlayer.OnBufferingUpdateListener) listener);
	}

	public static int getAdapterPosition(Object obj) {
		return ((RecyclerView.ViewHolder) obj).getAdapterPosition();
	}

	public static StringBuilder appendInt(Object builder, int value) {
		return ((StringBuilder) builder).append(value);
	}

	// XOR-decodes a slice of the given array into a string
	public static String decodeXor(short[] data, int offset, int length, int key) {
		// Each char is data[offset + k] XORed with key and narrowed to 16 bits. If offset + length
		// runs past the array, this throws ArrayIndexOutOfBoundsException.
		char[] chars = new char[length];
		for (int k = 0; k < length; k++) {
			chars[k] = (char) (data[offset + k] ^ key);
		}
		return new String(chars);
	}

	public static void setVideoPath(Object player, Object path) {
		((GVideoPlayer) player).setVideoPath((String) path);
	}

	public static int zero() {
		return 0;
	}

	public static View findView(Object activity, int id) {
		return ((AppCompatActivity) activity).findViewById(id);
	}

	public static void resetPlayer(Object player) {
		((IMediaPlayer) player).reset();
	}

	public static boolean handleTouchEvent(Object detector, Object event) {
		return ((GestureDetector) detector).onTouchEvent((MotionEvent) event);
	}

	public static int getViewTop(Object view) {
		return ((View) view).getTop();
	}

	public static void refreshActivity(Object activity) {
		((PlayerActivity) activity).refresh();
	}

	public static void selectItem(Object popup, int position) {
		((ChannelListPopup) popup).adapter.selectPosition(position);
	}

	public static void updateActivity(Object activity) {
		((PlayerActivity) activity).update();
	}
	
	public String getNowPlaying() {
		String now = NPStringFog.decode(new byte[]{}, "", false);
		if(schedules.size()<7) {
			return now;
		}
		ProgramSchedule ps = schedules.get(6);
		now = ps.getCurrentSummary();
		return now;
	}

	public String getNextProgram() {
		String next = NPStringFog.decode(new byte[]{}, "", -1576);
		int count = schedules.size();
		if(count<7) {
			return NPStringFog.decode(new byte[]{}, "", false);
		}
		ProgramSchedule ps = schedules.get(6);
		// indexOfCurrent returns -1 only for an empty schedule. With the default single all-day
		// entry, index 0 equals size()-1, so the fallback text is returned.
		int index = ps.indexOfCurrent();
		if(index!=-1 && index < ps.size()-1) {
			Suggestion s = ps.get(index+1);
			next = s.startTime+"  "+s.name;
		}
		return next;		
	}

	/**
	 * Aliases, logo, group, favourite state and schedules are not written. Returns null if a put
	 * fails.
	 */
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("title", title);
			jo.put("url", url);
			JSONArray jarray = new JSONArray();
			for(String s:sources) {
				jarray.put(s);
			}
			jo.put("sources", jarray);
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}

}
