/*
 * Builds the channel guide as an ordered list of channel groups from up to three inputs: group
 * objects from Bootstrap's JSON array (only while Bootstrap.ready is false), the line-based
 * playlist in Bootstrap.resolvedUrl, and .txt files in an app-named folder on each storage path.
 * The constructor first adds a favorites group at index 0, which collects favored channels from
 * the groups added after it. Channels get sequential numeric titles from nextChannelId, and
 * findChannelLocation relies on that numbering. The selection state in categoryIndex and
 * channelIndex is static and shared, and the current-category and current-channel getters clamp
 * it. Static helpers write, delete and export the .txt files in storageDir.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Base64;

import base.common.app.AppHelpers;

import app.bootstrap.Bootstrap;
import app.bootstrap.NetUtils;

import com.player.activity.MyApplication;
import com.player.diyp2021.hotfix.Bugfix_cebD_V2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import n.NPStringFog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import setting.MySettings;

public class CategoryList extends ArrayList<ChannelGroup> {

	/**
	 * Folder named after the app under primary external storage; the static file helpers use only
	 * this path, while the constructor scans the same folder name on every storage path.
	 */
	public static String storageDir;
	/**
	 * Static, so each new instance replaces the names collected by any earlier instance.
	 */
	public static ArrayList<String> categoryNames;
	public static boolean isInitialized;
	public static String playlistText;
	public static int categoryIndex;
	public static int channelIndex;
	public static int sequence;
	public static long lastUpdateTime;
	public static long lastCheckTime;
	public static long lastSyncTime;
	public static boolean hasError;
	public static boolean isLoading;
	public static boolean isSyncing;
	public static boolean isSeekable;
	public static String playbackUrl = "";
	public static String lastSource;
	public static String lastName;
	public static String defaultKey;
	/**
	 * Next number to assign as a channel title; it starts at 1, so a value above 1 after loading
	 * means at least one channel was counted.
	 */
	public int nextChannelId;
	
	static {
		storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + AppHelpers.Util.appName();
		Environment.getExternalStorageDirectory().getPath();
		AppHelpers.Util.appName();
		categoryNames = new ArrayList<>();
		isInitialized = false;
		categoryIndex = 0;
		channelIndex = 0;
		sequence = 0;
		lastUpdateTime = 0;
		lastCheckTime = 0;
		lastSyncTime = 0;
		hasError = false;
		isLoading = false;
		isSyncing = false;
		lastSource = "";
		lastName = "";
		defaultKey = NPStringFog.decode(new byte[]{}, "", true, true);
	}

	public CategoryList(Context context) {
		super();

		JSONArray jsonArray = Bootstrap.jsonArray;
		String remoteContent = Bootstrap.resolvedUrl;
		// Numbering restarts at 1 for each new list.
		nextChannelId = 1;
		categoryNames = new ArrayList<>();

		ChannelGroup temp = new ChannelGroup();
		temp.name = "我的收藏";
		add(temp);

		// Each JSON group advances nextChannelId by its channel count, so playlist channels are
		// numbered after the JSON ones. An exception stops the loop, but groups already added are
		// kept.
		if (!Bootstrap.ready) {
			// 内置数据
			if (jsonArray != null) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						Context appContext = MyApplication.appContext;
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						ChannelGroup obj = new ChannelGroup(appContext, jsonObject);
						nextChannelId += obj.channels.size();
						add(obj);
						categoryNames.add(obj.name);
						get(0).channels.addAll(obj.favorites);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// CRLF is normalized so that both line endings split the same way.
		String[] parts = remoteContent.replace("\r\n", "\n").split("\n");
		for (String line : parts) {
			line = line.trim();
			// A genre line names a new group as "name_description,#genre#". For example,
			// "News_Local,#genre#" gives name "News" and description "Local". Only the part after
			// the first underscore up to the next one becomes the description.
			if (line.contains("#genre#")) {
				// category line
				if (TextUtils.isEmpty(MySettings.get().getPlaylistParam()) && (line.contains("http://") || line.contains("https://")) && line.split(",").length > 2) {
					MySettings.get().setPlaylistParam(line.split(",")[2]);
				}
                ChannelGroup channelGroup = new ChannelGroup();
				String string = line.split(",")[0];
				if (string.contains("_")) {
					channelGroup.name = string.split("_")[0];
					channelGroup.description = string.split("_")[1];
				} else {
					channelGroup.name = string;
					channelGroup.description = "";
				}
				add(channelGroup);
				categoryNames.add(channelGroup.name);
			} else if (line.contains(",")) {
				// channel line, merged into an existing channel of the last category when the key repeats
                int indexOfSource = -1;
				// A channel line always attaches to the last group added. Before any genre line,
				// that is the favorites group or the last JSON group. The key before the first
				// comma is matched against the url of that group's channels.
				String sourceKey = line.split(",")[0].trim();
				int pos = line.indexOf(",");
				for (int il = 0; il < get(size() - 1).channels.size(); il++) {
					Channel channel = get(size() - 1).channels.get(il);
					if (channel.url.equals(sourceKey)) {
						indexOfSource = il;
						break;
					}
				}
                Channel channel;
				if (indexOfSource > -1) {
					channel = get(size() - 1).channels.get(indexOfSource);
					String string = line.substring(pos + 1);
					if (string.contains("#")) {
						String[] p = string.split("#");
						for (String s : p) {
							if (s.contains("$")) {
								channel.aliases.add(s.substring(s.indexOf("$") + 1));
								channel.sources.add(s.substring(0, s.indexOf("$")));
							} else {
								channel.aliases.add("");
								channel.sources.add(s);
							}
						}
					} else {
						if (string.contains("$")) {
							channel.aliases.add(string.substring(string.indexOf("$") + 1));
							string = string.substring(0, string.indexOf("$"));
						} else {
							channel.aliases.add("");
						}
						channel.sources.add(string);
					}
				} else {
					channel = new Channel();
					// A repeated key only extends an existing channel; only new channels consume a
					// number.
					channel.title = "" + nextChannelId;
					channel.url = sourceKey;
					String string = line.substring(pos + 1);
					if (string.contains("#")) {
						String[] p = string.split("#");
						for (String s : p) {
							if (s.contains("$")) {
								channel.aliases.add(s.substring(s.indexOf("$") + 1));
								channel.sources.add(s.substring(0, s.indexOf("$")));
							} else {
								channel.aliases.add("");
								channel.sources.add(s);
							}
						}
					} else {
						if (string.contains("$")) {
							channel.aliases.add(string.substring(string.indexOf("$") + 1));
							string = string.substring(0, string.indexOf("$"));
						} else {
							channel.aliases.add("");
						}
						channel.sources.add(string);
					}
					channel.groupName = get(size() - 1).name;
					get(size() - 1).channels.add(channel);
					// A favored channel is recorded in its group's favorites and also appended to
					// the favorites group.
					if (MySettings.get().isChannelFavored(channel)) {
						get(size() - 1).favorites.add(channel);
						channel.favored = true;
						get(0).channels.add(channel);
					}
					nextChannelId++;
				}
			}
		}

		String listSeparator = "#";
		String nameSeparator = "_";
		String keySeparator = ",";

		// storage paths from a StorageManager method looked up by reflection
		String[] list = {Environment.getExternalStorageDirectory().getPath()};
		try {
			StorageManager sManager = (StorageManager) MyApplication.appContext.getSystemService(NPStringFog.decode(new byte[]{65, 66, 9, 65, 89, 3, 87}, "26f38d", -8.203688E08F));
			list = (String[]) StorageManager.class.getMethod(NPStringFog.decode(new byte[]{81, 83, 65, 51, 88, 91, 67, 91, 80, 53, 86, 67, 94, 69}, "665e77", 1.085053632E09)).invoke(sManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String string : list) {
			// The folder is created if missing, so an empty folder still yields no groups.
			String myDirectory = string + "/" + AppHelpers.Util.appName();
			try {
				File fileDir = new File(myDirectory);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				// A null listing skips this storage path.
				File[] files = Bugfix_cebD_V2.files(fileDir);
				if (files == null) {
					continue;
				}
				ArrayList<File> directories = new ArrayList<File>();
				int length = files.length;
				for (int i = 0; i < length; i++) {
					File file = files[i];
					if (file.isFile() && file.getName().endsWith(".txt")) {
						directories.add(file);
					}
				}
				String fileSuffix = ".txt";
				// Group order follows FileOrderComparator, which also fixes the channel numbering
				// across files.
				Collections.sort(directories, new FileOrderComparator(this));
				Iterator<File> iterator = directories.iterator();

				while (iterator.hasNext()) {
					File file = iterator.next();
					ChannelGroup group = new ChannelGroup();
					String name = file.getName();
					if (name.endsWith(fileSuffix)) {
						// Only the text after the first '#' is kept, then an underscore that is
						// neither first nor last splits name from description. For example,
						// "01#Sports_HD.txt" gives name "Sports" and description "HD", while
						// "Sports.txt" gives name "Sports" with an empty description.
						if (name.contains(listSeparator)) {
							name = name.split(listSeparator)[1];
						}
						if (name.contains(nameSeparator) && name.indexOf(nameSeparator) > 0 && name.indexOf(nameSeparator) < name.length() - 1) {
							group.name = name.split(nameSeparator)[0];
							group.description = name.substring(0, name.lastIndexOf(".")).split(nameSeparator, -1)[1];
						} else {
							group.name = name.substring(0, name.lastIndexOf("."));
							group.description = "";
						}

						try {
							FileReader fileReader = new FileReader(file);
							BufferedReader bufferedReader = new BufferedReader(fileReader);
							ArrayList<String> cURLs = new ArrayList<>();
							ArrayList<ArrayList<String>> cSources = new ArrayList<>();
							ArrayList<ArrayList<String>> cAliases = new ArrayList<>();

							while (true) {
								String readedRemote = bufferedReader.readLine();
								if (readedRemote != null) {
									// Lines without a comma and lines containing a fixed marker
									// string are ignored.
									if (!readedRemote.contains(keySeparator)) {
										continue;
									}
									if (readedRemote.contains(NPStringFog.decode(new byte[]{20, 84, 81, 13, 68, 84, 20}, "734c61", 11743))) {
										continue;
									}
									int extraOf = readedRemote.indexOf(keySeparator);
									String sourceKey = readedRemote.substring(0, extraOf).trim();
									String sourcesString = readedRemote.substring(readedRemote.indexOf(keySeparator) + 1);
									ArrayList<String> sources = new ArrayList<>();
									ArrayList<String> aliases = new ArrayList<>();
									if (sourcesString.contains(listSeparator)) {
										for (String s : sourcesString.split(listSeparator)) {
											if (s.contains("$")) {
												aliases.add(s.substring(s.indexOf("$") + 1));
												sources.add(s.substring(0, s.indexOf("$")));
											} else {
												aliases.add("");
												sources.add(s);
											}
										}
									} else {
										if (sourcesString.contains("$")) {
											aliases.add(sourcesString.substring(sourcesString.indexOf("$") + 1));
											sourcesString = sourcesString.substring(0, sourcesString.indexOf("$"));
										} else {
											aliases.add("");
										}
										sources.add(sourcesString);
									}
									// Lines with the same key within one file merge into one
									// channel, keeping the order of first appearance.
									if (!cURLs.contains(sourceKey)) {
										cURLs.add(sourceKey);
										cSources.add(sources);
										cAliases.add(aliases);
									} else {
										int extra = cURLs.indexOf(sourceKey);
										cSources.get(extra).addAll(sources);
										cAliases.get(extra).addAll(aliases);
									}
								} else {
									break;
								}
							}

							// Channels are numbered in that first-appearance order, continuing
							// from earlier files and the playlist.
							for (int index = 0; index < cURLs.size(); index++) {
								Channel channel = new Channel();
								channel.groupName = group.name;
								channel.title = "" + nextChannelId;
								channel.url = cURLs.get(index);
								channel.sources = cSources.get(index);
								channel.aliases = cAliases.get(index);
								if (MySettings.get().isChannelFavored(channel)) {
									group.favorites.add(channel);
									channel.favored = true;
								}
								group.channels.add(channel);
								nextChannelId++;
							}

							bufferedReader.close();
							fileReader.close();

							// The group is added only after the whole file is read, so an
							// IOException drops the whole file.
							add(group);
							categoryNames.add(group.name);
							get(0).channels.addAll(group.favorites);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// This check runs once per storage path. If any channel was numbered, the saved
				// selection is restored. Otherwise an empty favorites group gets one placeholder
				// channel named after the app, with an empty source, and the selection resets to
				// it.
				if (nextChannelId > 1) {
					categoryIndex = MySettings.get().getCategoryIndex();
					channelIndex = MySettings.get().getChannelIndex();
				} else if (get(0).channels.isEmpty()) {
					Channel channel = new Channel();
					channel.url = AppHelpers.Util.appName();
					channel.title = "1";
					byte[] decompressed = NetUtils.decompress(Base64.decode(MySettings.get().getEncodedText().getBytes(), Base64.DEFAULT));
					// the decoded text is not used
					new String(decompressed, NPStringFog.decode(new byte[]{70, 68, 7, 26, 14}, "30a76", 1.1546833E09F));
					channel.sources.add("");
					channel.groupName = AppHelpers.Util.appName();
					get(0).channels.add(channel);
					categoryIndex = 0;
					channelIndex = 0;
				}
			} catch (Exception e) {
				// a failing storage path is skipped
			}
		}

		// Walking backwards keeps the indexes of groups not yet checked valid as hidden groups are
		// removed. The favorites group can be removed too if its name is hidden.
		for (int index = size() - 1; index >= 0; index--) {
			if (MySettings.get().isCategoryHide(get(index).name)) {
				remove(index);
			}
		}
	}

	/**
	 * Overwrites name.txt in storageDir as UTF-8, then broadcasts the refresh intent. On any
	 * exception the error is printed and no broadcast is sent.
	 */
	public static void writeStorageFile(String name, String content) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(storageDir + "/" + name + ".txt"));
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(content);
			osw.close();
			fos.close();
			Intent intent_refresh = new Intent("com.tianwei.diyp.live.REFRESH");
			MyApplication.appContext.sendBroadcast(intent_refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The index is a 1-based position in listFiles order that counts every entry, not just .txt
	 * files. It matches the ids from exportStorageFiles. An index of 0 or past the end deletes
	 * nothing but still broadcasts.
	 */
	public static void deleteStorageFileAt(int index) {
		try {
			File fileDir = new File(storageDir);
			File[] files = fileDir.listFiles();
			if (files == null) {
				return;
			}
			int count = 0;
			for (File f : files) {
				count++;
				if (count == index) {
					f.delete();
				}
			}
			Intent intent_refresh = new Intent("com.tianwei.diyp.live.REFRESH");
			MyApplication.appContext.sendBroadcast(intent_refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids are 1-based positions among all directory entries, and non-.txt entries also advance the
	 * count. Content keeps only lines with a comma, each ended with CRLF. The method returns null
	 * when the listing fails, and on a JSON error it returns the object built so far.
	 */
	public static JSONObject exportStorageFiles() {
		JSONObject jo = new JSONObject();
		try {
			File fileDir = new File(storageDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File[] files = fileDir.listFiles();
			if (files == null) {
				return null;
			}
			JSONArray files_array = new JSONArray();
			int count = 0;
			for (File f : files) {
				count++;
				String filename = f.getName();
				if (filename.endsWith(".txt")) {
					String name = filename.substring(0, filename.lastIndexOf("."));
					JSONObject file_jo = new JSONObject();
					file_jo.put("id", "" + count);
					file_jo.put("name", name);
					String remote_content = "";
					try {
						FileReader fr = new FileReader(f);
						BufferedReader br = new BufferedReader(fr);
						String temp;
						while ((temp = br.readLine()) != null) {
							if (temp.contains(",")) {
								remote_content += temp + "\r\n";
							}
						}
						br.close();
						fr.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					file_jo.put("content", remote_content);
					files_array.put(file_jo);
				}
			}
			jo.put("files", files_array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * When the index is past the end, selection moves to index 1 if a group exists after
	 * favorites, else to 0, and the channel index resets.
	 */
	public ChannelGroup getCurrentCategory() {
		if (categoryIndex >= size()) {
			if (size() > 1) {
				categoryIndex = 1;
			} else {
				categoryIndex = 0;
			}
			channelIndex = 0;
		}
		return get(categoryIndex);
	}

	/**
	 * Assumes each group's titles ascend without gaps, and skips the favorites group. For example,
	 * if group 2 holds titles 11 to 20, channel 15 gives category 2 and channel 4. When no group
	 * matches, the result is category 1, channel 0.
	 */
	public Map<String, Integer> findChannelLocation(int channel) {
		Map<String, Integer> location = new HashMap<>();
		int channelNumber = 0;
		boolean found = false;
		for (int i = 1; i < size(); i++) {
			ChannelGroup categoryTemp = get(i);
			if (!(categoryTemp.channels.size() > 0)) continue;
			if (!(channel >= Integer.parseInt(categoryTemp.channels.get(0).title) && channel <= Integer
					.parseInt(categoryTemp.channels.get(categoryTemp.channels.size() - 1).title))) continue;
			location.put("category", i);
			channelNumber = channel - Integer.parseInt(categoryTemp.channels.get(0).title);
			found = true;
			break;
		}
		if (!found) {
			location.put("category", 1);
		}
		location.put("channel", channelNumber);
		return location;
	}

	/**
	 * An empty current group returns a placeholder channel with title "0" and one empty source. A
	 * channel index past the end of a non-empty group moves to the next group and retries. For
	 * example, with three groups, index 2 overflowing becomes index 3, and the recursive call
	 * clamps it to 1 with channel 0.
	 */
	public Channel getCurrentChannel() {
		if (categoryIndex >= size()) {
			if (size() > 1) {
				categoryIndex = 1;
			} else {
				categoryIndex = 0;
			}
			channelIndex = 0;
		}
		Channel channel;
		if (!(get(categoryIndex).channels.size() > 0) || !(channelIndex < get(categoryIndex).channels.size())) {
			channel = new Channel();
			channel.sources.add("");
			channel.title = "0";
			channel.url = "无频道";
			if (size() == 0 || get(categoryIndex).channels.size() == 0) {
				return channel;
			}
			if (categoryIndex < size()) {
				categoryIndex++;
				channelIndex = 0;
			} else {
				categoryIndex = 0;
				channelIndex = 0;
			}
			return getCurrentChannel();
		}
		channel = get(categoryIndex).channels.get(channelIndex);
		return channel;
	}

	/**
	 * Returns the seventh schedule entry of the current channel when more than six exist.
	 * Otherwise, or on any exception, it returns a new empty ProgramSchedule.
	 */
	public ProgramSchedule getCurrentSource() {
		try {
			if (categoryIndex < size() && get(categoryIndex).channels.size() > 0 && channelIndex < get(categoryIndex).channels.size() && get(categoryIndex).channels.get(channelIndex).schedules.size() > 6) {
				return get(categoryIndex).channels.get(channelIndex).schedules.get(6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ProgramSchedule();
	}

	/**
	 * Each group becomes an object with its name and its channels' JSON. A JSONException puts null
	 * in its place, so positions still match the group indexes.
	 */
	public JSONArray toJson() {
		JSONArray channelsJsonArray = new JSONArray();
		for (ChannelGroup channelGroup : this) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("name", channelGroup.name);
				JSONArray channelsJsonArray_ = new JSONArray();
				for (Channel channel : channelGroup.channels) {
					channelsJsonArray_.put(channel.toJson());
				}
				jsonObject.put("channels", channelsJsonArray_);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}
			channelsJsonArray.put(jsonObject);
		}
		return channelsJsonArray;
	}
}
