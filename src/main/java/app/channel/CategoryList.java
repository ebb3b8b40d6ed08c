package app.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Base64;

import b.b.k.k;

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

	public static String storageDir;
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
	public static String lastSource;
	public static String lastName;
	public static String defaultKey;
	public int nextChannelId;
	
	static {
		storageDir = Environment.getExternalStorageDirectory().getPath() + NPStringFog.decode(new byte[]{}, "", -19325) + k.i.b();
		Environment.getExternalStorageDirectory().getPath();
		k.i.b();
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
		nextChannelId = 1;
		categoryNames = new ArrayList<>();

		ChannelGroup temp = new ChannelGroup();
		temp.name = NPStringFog.decode(new byte[]{}, "", 18227);
		add(temp);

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

		String[] parts = remoteContent.replace("\r\n", "\n").split("\n");
		for (String line : parts) {
			line = line.trim();
			if (line.contains(NPStringFog.decode(new byte[]{}, "", true))) {
				// category line
				if (TextUtils.isEmpty(MySettings.get().getPlaylistParam()) && (line.contains(NPStringFog.decode(new byte[]{}, "", false)) || line.contains(NPStringFog.decode(new byte[]{}, "", false, true)))) {
					MySettings.get().setPlaylistParam(line.split(NPStringFog.decode(new byte[]{}, "", -5.65659163E08))[2]);
				}
                ChannelGroup channelGroup = new ChannelGroup();
				String string = line.split(NPStringFog.decode(new byte[]{}, "", 1047554699L))[0];
				if (string.contains(NPStringFog.decode(new byte[]{}, "", -18658))) {
					channelGroup.name = string.split(NPStringFog.decode(new byte[]{}, "", true, false))[0];
					channelGroup.description = string.split(NPStringFog.decode(new byte[]{}, "", -1.3687036E09F))[1];
				} else {
					channelGroup.name = string;
					channelGroup.description = "";
				}
				add(channelGroup);
				categoryNames.add(channelGroup.name);
			} else if (line.contains(NPStringFog.decode(new byte[]{}, "", false))) {
				// channel line, merged into an existing channel of the last category when the key repeats
                int indexOfSource = -1;
				String sourceKey = line.split(NPStringFog.decode(new byte[]{}, "", -1366618851L))[0].trim();
				int pos = line.indexOf(NPStringFog.decode(new byte[]{}, "", 2.094139E09F));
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
					if (string.contains(NPStringFog.decode(new byte[]{}, "", true))) {
						String[] p = string.split(NPStringFog.decode(new byte[]{}, "", -3.04814049E08));
						for (String s : p) {
							if (s.contains(NPStringFog.decode(new byte[]{}, "", -3.7304573E08F))) {
								channel.aliases.add(s.substring(s.indexOf(NPStringFog.decode(new byte[]{}, "", true, true)) + 1));
								channel.sources.add(s.substring(0, s.indexOf(NPStringFog.decode(new byte[]{}, "", -1.235434E09F))));
							} else {
								channel.aliases.add("");
								channel.sources.add(s);
							}
						}
					} else {
						if (string.contains(NPStringFog.decode(new byte[]{}, "", -7.5821563E07))) {
							channel.aliases.add(string.substring(string.indexOf(NPStringFog.decode(new byte[]{}, "", false, true)) + 1));
							string = string.substring(0, string.indexOf(NPStringFog.decode(new byte[]{}, "", true, false)));
						} else {
							channel.aliases.add("");
						}
						channel.sources.add(string);
					}
				} else {
					channel = new Channel();
					channel.title = "" + nextChannelId;
					channel.url = sourceKey;
					String string = line.substring(pos + 1);
					if (string.contains(NPStringFog.decode(new byte[]{}, "", 821476298L))) {
						String[] p = string.split(NPStringFog.decode(new byte[]{}, "", 1.0507181E09F));
						for (String s : p) {
							if (s.contains(NPStringFog.decode(new byte[]{}, "", true))) {
								channel.aliases.add(s.substring(s.indexOf(NPStringFog.decode(new byte[]{}, "", false, true)) + 1));
								channel.sources.add(s.substring(0, s.indexOf(NPStringFog.decode(new byte[]{}, "", true))));
							} else {
								channel.aliases.add("");
								channel.sources.add(s);
							}
						}
					} else {
						if (string.contains(NPStringFog.decode(new byte[]{}, "", -4.5578474E08F))) {
							channel.aliases.add(string.substring(string.indexOf(NPStringFog.decode(new byte[]{}, "", 1635322402L)) + 1));
							string = string.substring(0, string.indexOf(NPStringFog.decode(new byte[]{}, "", -9.64305656E08)));
						} else {
							channel.aliases.add("");
						}
						channel.sources.add(string);
					}
					channel.groupName = get(size() - 1).name;
					get(size() - 1).channels.add(channel);
					if (MySettings.get().isChannelFavored(channel)) {
						get(size() - 1).favorites.add(channel);
						channel.favored = true;
						get(0).channels.add(channel);
					}
					nextChannelId++;
				}
			}
		}

		String listSeparator = NPStringFog.decode(new byte[]{}, "", -638027822L);
		String nameSeparator = NPStringFog.decode(new byte[]{}, "", true);
		String keySeparator = NPStringFog.decode(new byte[]{}, "", false);

		// storage paths from a StorageManager method looked up by reflection
		String[] list = null;
		try {
			StorageManager sManager = (StorageManager) MyApplication.appContext.getSystemService(NPStringFog.decode(new byte[]{65, 66, 9, 65, 89, 3, 87}, "", -8.203688E08F));
			list = (String[]) StorageManager.class.getMethod(NPStringFog.decode(new byte[]{81, 83, 65, 51, 88, 91, 67, 91, 80, 53, 86, 67, 94, 69}, "", 1.085053632E09)).invoke(sManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String string : list) {
			String myDirectory = string + NPStringFog.decode(new byte[]{}, "", -553679202L) + k.i.b();
			try {
				File fileDir = new File(myDirectory);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				File[] files = Bugfix_cebD_V2.files(fileDir);
				if (files == null) {
					continue;
				}
				ArrayList<File> directories = new ArrayList<File>();
				int length = files.length;
				for (int i = 0; i < length; i++) {
					File file = files[i];
					if (file.isFile() && file.getName().endsWith(NPStringFog.decode(new byte[]{}, "", 6.09066627E08))) {
						directories.add(file);
					}
				}
				String fileSuffix = NPStringFog.decode(new byte[]{}, "", false);
				Collections.sort(directories, new compareFormat(this));
				Iterator<File> iterator = directories.iterator();

				while (iterator.hasNext()) {
					File file = iterator.next();
					ChannelGroup group = new ChannelGroup();
					String name = file.getName();
					if (name.endsWith(fileSuffix)) {
						if (name.contains(listSeparator)) {
							name = name.split(listSeparator)[1];
						}
						if (name.contains(nameSeparator) && name.indexOf(nameSeparator) > 0 && name.indexOf(nameSeparator) < name.length() - 1) {
							group.name = name.split(nameSeparator)[0];
							group.description = name.substring(0, name.lastIndexOf(NPStringFog.decode(new byte[]{}, "", 6901))).split(nameSeparator)[1];
						} else {
							group.name = name.substring(0, name.lastIndexOf(NPStringFog.decode(new byte[]{}, "", -27221)));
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
									if (!readedRemote.contains(keySeparator)) {
										continue;
									}
									if (readedRemote.contains(NPStringFog.decode(new byte[]{20, 84, 81, 13, 68, 84, 20}, "", 11743))) {
										continue;
									}
									int extraOf = readedRemote.indexOf(keySeparator);
									String sourceKey = readedRemote.substring(0, extraOf).trim();
									String sourcesString = readedRemote.substring(readedRemote.indexOf(keySeparator) + 1);
									ArrayList<String> sources = new ArrayList<>();
									ArrayList<String> aliases = new ArrayList<>();
									if (sourcesString.contains(listSeparator)) {
										for (String s : sourcesString.split(listSeparator)) {
											if (s.contains(NPStringFog.decode(new byte[]{}, "", false, true))) {
												aliases.add(s.substring(s.indexOf(NPStringFog.decode(new byte[]{}, "", -2142031283L)) + 1));
												sources.add(s.substring(0, s.indexOf(NPStringFog.decode(new byte[]{}, "", false, true))));
											} else {
												aliases.add("");
												sources.add(s);
											}
										}
									} else {
										if (sourcesString.contains(NPStringFog.decode(new byte[]{}, "", true))) {
											aliases.add(sourcesString.substring(sourcesString.indexOf(NPStringFog.decode(new byte[]{}, "", -2.0819612E09F)) + 1));
											sourcesString = sourcesString.substring(0, sourcesString.indexOf(NPStringFog.decode(new byte[]{}, "", 6.149284E08F)));
										} else {
											aliases.add("");
										}
										sources.add(sourcesString);
									}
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

							add(group);
							categoryNames.add(group.name);
							get(0).channels.addAll(group.favorites);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (nextChannelId > 1) {
					categoryIndex = MySettings.get().getCategoryIndex();
					channelIndex = MySettings.get().getChannelIndex();
				} else {
					Channel channel = new Channel();
					channel.url = k.i.b();
					channel.title = NPStringFog.decode(new byte[]{}, "", 1153643118L);
					byte[] decompressed = NetUtils.decompress(Base64.decode(MySettings.get().getEncodedText().getBytes(), 0));
					// the decoded text is not used
					new String(decompressed, NPStringFog.decode(new byte[]{70, 68, 7, 26, 14}, "", 1.1546833E09F));
					channel.sources.add("");
					channel.groupName = k.i.b();
					get(0).channels.add(channel);
					categoryIndex = 0;
					channelIndex = 0;
				}
			} catch (Exception e) {
				// a failing storage path is skipped
			}
		}

		for (int index = size() - 1; index >= 0; index--) {
			if (MySettings.get().isCategoryHide(get(index).name)) {
				remove(index);
			}
		}
	}

	public static void writeStorageFile(String name, String content) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(storageDir + NPStringFog.decode(new byte[]{}, "", -2.3411043E08F) + name + NPStringFog.decode(new byte[]{}, "", false, false)));
			OutputStreamWriter osw = new OutputStreamWriter(fos, NPStringFog.decode(new byte[]{}, "", false));
			osw.write(content);
			osw.close();
			fos.close();
			Intent intent_refresh = new Intent(NPStringFog.decode(new byte[]{}, "", -23281));
			MyApplication.appContext.sendBroadcast(intent_refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
			Intent intent_refresh = new Intent(NPStringFog.decode(new byte[]{}, "", -975416515L));
			MyApplication.appContext.sendBroadcast(intent_refresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
				if (filename.endsWith(NPStringFog.decode(new byte[]{}, "", -1622515873L))) {
					String name = filename.substring(0, filename.lastIndexOf(NPStringFog.decode(new byte[]{}, "", false)));
					JSONObject file_jo = new JSONObject();
					file_jo.put(NPStringFog.decode(new byte[]{}, "", 1603413811L), "" + count);
					file_jo.put(NPStringFog.decode(new byte[]{}, "", 1.80667738E09), name);
					String remote_content = "";
					try {
						FileReader fr = new FileReader(f);
						BufferedReader br = new BufferedReader(fr);
						String temp;
						while ((temp = br.readLine()) != null) {
							if (temp.contains(NPStringFog.decode(new byte[]{}, "", 14943))) {
								remote_content += temp + "\r\n";
							}
						}
						br.close();
						fr.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					file_jo.put(NPStringFog.decode(new byte[]{}, "", true), remote_content);
					files_array.put(file_jo);
				}
			}
			jo.put(NPStringFog.decode(new byte[]{}, "", true, false), files_array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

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

	public Map<String, Integer> findChannelLocation(int channel) {
		Map<String, Integer> location = new HashMap<>();
		int channelNumber = 0;
		boolean found = false;
		for (int i = 1; i < size(); i++) {
			ChannelGroup categoryTemp = get(i);
			if (!(categoryTemp.channels.size() > 0)) continue;
			if (!(channel >= Integer.parseInt(categoryTemp.channels.get(0).title) && channel <= Integer
					.parseInt(categoryTemp.channels.get(categoryTemp.channels.size() - 1).title))) continue;
			location.put(NPStringFog.decode(new byte[]{}, "", 1.157003846E09), i);
			channelNumber = channel - Integer.parseInt(categoryTemp.channels.get(0).title);
			found = true;
			break;
		}
		if (!found) {
			location.put(NPStringFog.decode(new byte[]{}, "", 27967), 1);
		}
		location.put(NPStringFog.decode(new byte[]{}, "", 1.864338788E09), channelNumber);
		return location;
	}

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
			channel.title = NPStringFog.decode(new byte[]{}, "", 9.757637E08F);
			channel.url = NPStringFog.decode(new byte[]{}, "", -1.482715065E09);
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

	public JSONArray toJson() {
		JSONArray channelsJsonArray = new JSONArray();
		for (ChannelGroup channelGroup : this) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put(NPStringFog.decode(new byte[]{}, "", false, false), channelGroup.name);
				JSONArray channelsJsonArray_ = new JSONArray();
				for (Channel channel : channelGroup.channels) {
					channelsJsonArray_.put(channel.toJson());
				}
				jsonObject.put(NPStringFog.decode(new byte[]{}, "", true), channelsJsonArray_);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}
			channelsJsonArray.put(jsonObject);
		}
		return channelsJsonArray;
	}
}
