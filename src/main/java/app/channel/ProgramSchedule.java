/*
 * Holds a day's program entries and finds the one airing now. It compares zero-padded 'HH:mm'
 * strings, which sort lexicographically in time order.
 */
package app.channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import n.NPStringFog;

public class ProgramSchedule extends ArrayList<Suggestion> {
	public boolean cached = false;

	public int indexOfCurrent() {
		// Starting from size()-1 makes an empty list return -1 and a list with no match return its
		// last entry.
		int index = this.size()-1;
		if(size()>0) {
			for(int k=0;k<size();k++) {
				Suggestion s = this.get(k);
				String startTime = s.startTime;
				String endTime = s.endTime;
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String now = df.format(new Date());
				if(endTime.compareTo(startTime)>=0) {
					if(now.compareTo(startTime)>=0 && now.compareTo(endTime)<=0) {
						index = k;
						break;
					}
				}
				else {
					// An end earlier than the start wraps past midnight, so '23:00'-'01:00'
					// matches at '23:30' and at '00:30'.
					if(now.compareTo(endTime)<=0 || now.compareTo(startTime)>=0) {
						index = k;
						break;
					}
				}
			}
		}
		return index;
	}
	
	public String getCurrentName() {
		int index = indexOfCurrent();
		if(index==-1) {
			return "精彩节目";
		}
		else {
			Suggestion s = this.get(index);
			return s.name;
		}
	}
	
	public String getCurrentSummary(){
		int index = indexOfCurrent();
		if(index==-1) {
			return "精彩节目";
		}
		else {
			Suggestion s = this.get(index);
			return s.startTime+"  "+s.name;
		}
	}
}
