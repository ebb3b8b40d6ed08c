/*
 * Orders files whose names begin with an integer and '#' descending by that integer. Such files
 * still come before names without '#', which compare equal to each other.
 */
package app.channel;

import java.io.File;
import java.util.Comparator;

import n.NPStringFog;

public class ReverseFileOrderComparator implements Comparator {

	public ReverseFileOrderComparator(CategoryList loader) {}

	@Override
	public int compare(Object arg0, Object arg1) {
		File file0 = (File) arg0;
		File file1 = (File) arg1;
		if(file0.getName().contains("#")){
			if(file1.getName().contains("#")){
				// A prefix that is not an integer throws NumberFormatException.
				int i0 = Integer.parseInt(file0.getName().split("#")[0]);
				int i1 = Integer.parseInt(file1.getName().split("#")[0]);
				if(i0>i1){
					return -1;
				}
				else {
					return i0 < i1 ? 1 : 0;
				}
			}
			else {
				return -1;
			}
		}
		else {
			return file1.getName().contains("#") ? 1 : 0;
		}
	}

}
