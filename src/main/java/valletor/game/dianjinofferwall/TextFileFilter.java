/*
 * Filename filter that accepts only names ending in the lowercase ".txt" suffix, so ".TXT" files
 * are left out.
 */
package valletor.game.dianjinofferwall;

import java.io.File;
import java.io.FilenameFilter;

final class TextFileFilter implements FilenameFilter {
	final LayoutFileReader reader;
	TextFileFilter(LayoutFileReader reader) {
		this.reader = reader;
	}
   @Override
   public final boolean accept(File dir, String name) {
	   return name.endsWith(".txt");
   }
 }
