/*
 * Builds a named group from JSON that must contain a 'channels' array. Channels are deduplicated
 * by url, and each new channel that MySettings reports as favoured is flagged and added to
 * favorites.
 */
package app.channel;

import android.content.Context;

import java.util.ArrayList;

import n.NPStringFog;

import org.json.JSONArray;
import org.json.JSONObject;

import setting.MySettings;

public class ChannelGroup {
	public String name;
	public String description = "";
	public ArrayList<Channel> channels = new ArrayList<Channel>();
	public ArrayList<Channel> favorites = new ArrayList<Channel>();
	public ChannelGroup(){
		
	}
	public ChannelGroup(Context context, JSONObject jo){
		MySettings settings = new MySettings(context);
		name = jo.optString("name");
		description = jo.optString("description");
		JSONArray chnls = jo.optJSONArray("channels");
		for(int i=0;i<chnls.length();i++){
			Channel channel = new Channel(chnls.optJSONObject(i));
			channel.groupName = this.name;
			int index = -1;
			for(int j=0;j<channels.size();j++){
				if(channels.get(j).url.equals(channel.url)){
					index = j;
					break;
				}
			}
			if(index==-1){
				channels.add(channel);
				if(settings.isChannelFavored(channel)){
					favorites.add(channel);
					channel.favored = true;
				}
			}
			else {
				// A later channel with the same url only appends its sources to the first one,
				// duplicates included. Its title and favourite state are dropped.
				channels.get(index).sources.addAll(channel.sources);
			}
		}
	}
}
