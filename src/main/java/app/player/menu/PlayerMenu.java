/*
 * Builds the player's settings and help menu as an ordered list of sections, each a heading with
 * text items, and keeps one shared instance. The constructor fills the fixed sections, copies
 * category names and bootstrap names into optional sections when those lists are non-empty, then
 * passes the finished list to DanyProxy.onMenuCreate. withLabels creates the shared instance on
 * first call and refills only the first section with line labels, so that section must stay at
 * index 0.
 */
package app.player.menu;

import app.channel.CategoryList;
import app.bootstrap.Bootstrap;

import com.player.diyp2021.DanyProxy;

import java.util.ArrayList;
import java.util.List;

import n.NPStringFog;

/**
 * Each element is one section, and its position in the list is its place in the menu.
 */
public class PlayerMenu extends ArrayList<MenuSection> {
  /**
   * Set by withLabels on first use and reused afterwards, so category and bootstrap names are read
   * only once, when that first menu is built.
   */
  public static PlayerMenu instance;
  
  public PlayerMenu() {
    // Starts with no items; withLabels fills them on every call.
    MenuSection favRoot = new MenuSection();
    favRoot.heading = "线路选择";
    
    MenuSection pinnedChannels = new MenuSection();
    pinnedChannels.heading = "显示设置";
    pinnedChannels.items.add("显示网速");
    pinnedChannels.items.add("显示时间");
    pinnedChannels.items.add("换台反向");
    pinnedChannels.items.add("列表样式");
    
    MenuSection osdButtons = new MenuSection();
    osdButtons.heading = "自定义";
    osdButtons.items.add("自定义源");
    osdButtons.items.add("输入口令");
    osdButtons.items.add("自定义UA");
    osdButtons.items.add("开机图片");
    osdButtons.items.add("退出图片");
    
    MenuSection menuItems = new MenuSection();
    menuItems.heading = "播放设置";
    menuItems.items.add("记忆进度");
    menuItems.items.add("记忆线路");
    menuItems.items.add("回看提示");
    menuItems.items.add("悬浮窗播放");
    menuItems.items.add("刷新列表");
    menuItems.items.add("退出");
    
    MenuSection searchHeading = new MenuSection();
    searchHeading.heading = "分组隐藏";
    
    // One hide entry per category, in the same order as the category list.
    for (int i = 0; i < CategoryList.categoryNames.size(); i++) {
      searchHeading.items.add(CategoryList.categoryNames.get(i));
    }
    
    MenuSection playerOptions = new MenuSection();
    playerOptions.heading = "遥控器操作";
    playerOptions.items.add("上下键：换台");
    playerOptions.items.add("左右键：切换线路");
    playerOptions.items.add("确认键：频道列表");
    playerOptions.items.add("菜单键：设置菜单");
    playerOptions.items.add("返回键：退出");
    playerOptions.items.add("数字键：输入频道号");
    
    // Built but never added to the menu
    MenuSection appHeading = new MenuSection();
    appHeading.heading = NPStringFog.decode(new byte[]{}, "", false, false);
    appHeading.items.add(NPStringFog.decode(new byte[]{}, "", 1072758368L));
    appHeading.items.add(NPStringFog.decode(new byte[]{}, "", false, true));
    appHeading.items.add(NPStringFog.decode(new byte[]{}, "", -44136933L));
    
    MenuSection epgMenu = new MenuSection();
    epgMenu.heading = "节目单";
    epgMenu.items.add("左右键：切换日期");
    epgMenu.items.add("确认键：回看或预约");
    epgMenu.items.add("已播节目：回看");
    epgMenu.items.add("正在播放：返回直播");
    epgMenu.items.add("未播节目：预约");
    epgMenu.items.add("预约时间到自动换台");
    
    MenuSection playerDetail = new MenuSection();
    playerDetail.heading = "触屏操作";
    playerDetail.items.add("单击：频道列表");
    playerDetail.items.add("长按：设置菜单");
    playerDetail.items.add("左侧上下滑：音量");
    playerDetail.items.add("右侧上滑：上一频道");
    playerDetail.items.add("右侧下滑：下一频道");
    playerDetail.items.add("左滑：上一线路");
    playerDetail.items.add("右滑：下一线路");
    playerDetail.items.add("回看时左右滑：快退快进");
    playerDetail.items.add("悬浮窗单击：返回全屏");
    
    MenuSection statsExtra = new MenuSection();
    statsExtra.heading = "频道列表";
    statsExtra.items.add("单击频道：播放");
    statsExtra.items.add("长按频道：收藏");
    statsExtra.items.add("菜单键：收藏或取消");
    statsExtra.items.add("左右键：切换分组");
    statsExtra.items.add("上下键：选择频道");
    statsExtra.items.add("10秒无操作自动隐藏");
    statsExtra.items.add("分组名_备注：折叠分组");
    statsExtra.items.add("频道名,地址#地址：多线路");
    statsExtra.items.add("地址$名称：线路命名");
    
    // These four sections are added first, so they always occupy indices 0 to 3.
    this.add(favRoot);
    this.add(pinnedChannels);
    this.add(osdButtons);
    this.add(menuItems);
    
    // Optional sections shift every later section: with both categories and bootstrap names
    // present, the remote-control help lands at index 6; with neither, at index 4.
    if (CategoryList.categoryNames.size() > 0) {
      this.add(searchHeading);
    }
    
    if (Bootstrap.names.size() > 0) {
      MenuSection linksSection = new MenuSection();
      linksSection.heading = "多仓切换";
      linksSection.items.addAll(Bootstrap.names);
      this.add(linksSection);
    }
    
    this.add(playerOptions);
    this.add(epgMenu);
    this.add(playerDetail);
    this.add(statsExtra);
    
    // Called after every section is added, so it receives the complete menu.
    DanyProxy.onMenuCreate(this);
  }
  
  public static PlayerMenu withLabels(List<String> labels) {
    if (instance == null) {
      instance = new PlayerMenu();
    }
    
    // Clearing first keeps labels from an earlier call from piling up.
    instance.get(0).items.clear();
    
    for (int i = 0; i < labels.size(); i++) {
      // An empty label gets a 1-based numbered name, so labels ["", "HD"] become "线路1" then "HD".
      if (labels.get(i).isEmpty()) {
        instance.get(0).items.add("线路" + (i + 1));
      } else {
        instance.get(0).items.add(labels.get(i));
      }
    }
    
    return instance;
  }
}
