package app.player.menu;

import app.channel.CategoryList;
import app.bootstrap.Bootstrap;

import com.player.diyp2021.DanyProxy;

import java.util.ArrayList;
import java.util.List;

import n.NPStringFog;

public class PlayerMenu extends ArrayList<MenuSection> {
  public static PlayerMenu instance;
  
  public PlayerMenu() {
    MenuSection favRoot = new MenuSection();
    favRoot.heading = NPStringFog.decode(new byte[]{}, "", -1.60104E09F);
    
    MenuSection pinnedChannels = new MenuSection();
    pinnedChannels.heading = NPStringFog.decode(new byte[]{}, "", 8590);
    pinnedChannels.items.add(NPStringFog.decode(new byte[]{}, "", -209305142L));
    pinnedChannels.items.add(NPStringFog.decode(new byte[]{}, "", 13434));
    pinnedChannels.items.add(NPStringFog.decode(new byte[]{}, "", -620587653L));
    pinnedChannels.items.add(NPStringFog.decode(new byte[]{}, "", 944455120L));
    
    MenuSection osdButtons = new MenuSection();
    osdButtons.heading = NPStringFog.decode(new byte[]{}, "", 264136529L);
    osdButtons.items.add(NPStringFog.decode(new byte[]{}, "", false));
    osdButtons.items.add(NPStringFog.decode(new byte[]{}, "", true));
    osdButtons.items.add(NPStringFog.decode(new byte[]{}, "", 1475970958L));
    osdButtons.items.add(NPStringFog.decode(new byte[]{}, "", 23578));
    osdButtons.items.add(NPStringFog.decode(new byte[]{}, "", 1.5708371E09F));
    
    MenuSection menuItems = new MenuSection();
    menuItems.heading = NPStringFog.decode(new byte[]{}, "", 29724);
    menuItems.items.add(NPStringFog.decode(new byte[]{}, "", 32525));
    menuItems.items.add(NPStringFog.decode(new byte[]{}, "", 1.8984893E08F));
    menuItems.items.add(NPStringFog.decode(new byte[]{}, "", 30864));
    menuItems.items.add(NPStringFog.decode(new byte[]{}, "", 6142));
    menuItems.items.add(NPStringFog.decode(new byte[]{}, "", 16122));
    menuItems.items.add(NPStringFog.decode(new byte[]{}, "", 2.017256022E09));
    
    MenuSection searchHeading = new MenuSection();
    searchHeading.heading = NPStringFog.decode(new byte[]{}, "", 1.169446656E09);
    
    for (int i = 0; i < CategoryList.categoryNames.size(); i++) {
      searchHeading.items.add(CategoryList.categoryNames.get(i));
    }
    
    MenuSection playerOptions = new MenuSection();
    playerOptions.heading = NPStringFog.decode(new byte[]{}, "", -22326);
    playerOptions.items.add(NPStringFog.decode(new byte[]{}, "", -1.9104684E09F));
    playerOptions.items.add(NPStringFog.decode(new byte[]{}, "", false));
    playerOptions.items.add(NPStringFog.decode(new byte[]{}, "", 9.934844E08F));
    playerOptions.items.add(NPStringFog.decode(new byte[]{}, "", -1.01875194E09F));
    playerOptions.items.add(NPStringFog.decode(new byte[]{}, "", 1.6898803E09F));
    playerOptions.items.add(NPStringFog.decode(new byte[]{}, "", 1.786151514E09));
    
    // Built but never added to the menu
    MenuSection appHeading = new MenuSection();
    appHeading.heading = NPStringFog.decode(new byte[]{}, "", false, false);
    appHeading.items.add(NPStringFog.decode(new byte[]{}, "", 1072758368L));
    appHeading.items.add(NPStringFog.decode(new byte[]{}, "", false, true));
    appHeading.items.add(NPStringFog.decode(new byte[]{}, "", -44136933L));
    
    MenuSection epgMenu = new MenuSection();
    epgMenu.heading = NPStringFog.decode(new byte[]{}, "", true, true);
    epgMenu.items.add(NPStringFog.decode(new byte[]{}, "", 252));
    epgMenu.items.add(NPStringFog.decode(new byte[]{}, "", -1.518069079E09));
    epgMenu.items.add(NPStringFog.decode(new byte[]{}, "", 1.4930623E09F));
    epgMenu.items.add(NPStringFog.decode(new byte[]{}, "", -1.7611704E09F));
    epgMenu.items.add(NPStringFog.decode(new byte[]{}, "", -7.2751296E08F));
    epgMenu.items.add(NPStringFog.decode(new byte[]{}, "", false, true));
    
    MenuSection playerDetail = new MenuSection();
    playerDetail.heading = NPStringFog.decode(new byte[]{}, "", false);
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", -18269));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", -2.34867908E08));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", -1.991410205E09));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", true));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", -5487));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", true, true));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", 13188));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", 2.71472713E08));
    playerDetail.items.add(NPStringFog.decode(new byte[]{}, "", 2.34455806E08));
    
    MenuSection statsExtra = new MenuSection();
    statsExtra.heading = NPStringFog.decode(new byte[]{}, "", -12016);
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", false, false));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", 1.866508124E09));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", 738630715L));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", false));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", -22315));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", true, false));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", false));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", true));
    statsExtra.items.add(NPStringFog.decode(new byte[]{}, "", -1.767705413E09));
    
    this.add(favRoot);
    this.add(pinnedChannels);
    this.add(osdButtons);
    this.add(menuItems);
    
    if (CategoryList.categoryNames.size() > 0) {
      this.add(searchHeading);
    }
    
    if (Bootstrap.names.size() > 0) {
      MenuSection linksSection = new MenuSection();
      linksSection.heading = NPStringFog.decode(new byte[]{}, "", -7.8161779E07);
      linksSection.items.addAll(Bootstrap.names);
      this.add(linksSection);
    }
    
    this.add(playerOptions);
    this.add(epgMenu);
    this.add(playerDetail);
    this.add(statsExtra);
    
    DanyProxy.onMenuCreate(this);
  }
  
  public static PlayerMenu withLabels(List<String> labels) {
    if (instance == null) {
      instance = new PlayerMenu();
    }
    
    instance.get(0).items.clear();
    
    for (int i = 0; i < labels.size(); i++) {
      if (labels.get(i).isEmpty()) {
        instance.get(0).items.add(NPStringFog.decode(new byte[]{}, "", true) + (i + 1));
      } else {
        instance.get(0).items.add(labels.get(i));
      }
    }
    
    return instance;
  }
}
