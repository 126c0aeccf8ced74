/*
 * Reads a text file into content as GB2312 text with carriage returns dropped. It tries the app's
 * assets first and, only if that fails, a file of the same name among the .txt files under
 * Game/HuaRongDao on mounted external storage. size ends as 0 after an asset read, as the kept
 * byte count after a storage read, and -1 otherwise. content stays empty if no file is read.
 */
package valletor.game.dianjinofferwall;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public final class LayoutFileReader {
	String fileName = "";
	Context context = null;
	String content ="";//总共文件内容
	int size = 0;
	private String[] fileNames = null;
	 // 设置文件过滤条件
	FilenameFilter txtFilter = new TextFileFilter(this);
  /*
   * 构造函数
   */
	LayoutFileReader(String name,Context thiscontext)
	{
		fileName = name;
		context = thiscontext;
		load();
	}
	/*
	 * 加载文件
	 */
	private void load()
	{
		size=0;
		
		//先从本地assets中加载
		try (InputStream is = context.getAssets().open(fileName)) {
			// available() is taken as the whole length of the asset; readFully then fills exactly
			// that many bytes.
			int lens= is.available();
		    byte buff0[]=new byte[lens];
		    byte buff1[]=new byte[lens];
		    new DataInputStream(is).readFully(buff0);
		    int plen=0;
		    // Every byte except '\r' is copied forward, so "a\r\nb" becomes "a\nb" and plen counts
		    // the kept bytes; the second loop trims the copy to plen.
		    for (int i=0; i < lens;i++)
		    {
		    	if (buff0[i] != '\r')
		    	{
		    		buff1[plen++] = buff0[i];
		    	}
		    }
		    byte buffs[]=new byte[plen];
		    for (int i=0; i <plen;i++)
		    {
		    	buffs[i] = buff1[i];
		    }
		    content = new String(buffs,"GB2312");
		} catch (IOException e)	{
			size = -1;
		}
		
		//自定义文件
		if (size == -1)
		{
		    String state = Environment.getExternalStorageState();  
		    String sdcardPath="";            
		    if(Environment.MEDIA_MOUNTED.equals(state))  
		    {             
		    	sdcardPath = Environment.getExternalStorageDirectory().toString();  
		    }
		    // This block runs only when the storage path was set above.
		    if (sdcardPath != "")
		    {
		    	fileNames = new File(sdcardPath + "/Game/HuaRongDao").list(txtFilter);
				if (fileNames == null || fileNames.length <= 0) return;
				for(String fname: fileNames)
				{
				   // The name match is exact and case-sensitive; the first match is read and the
				   // loop stops on either success or failure.
				   if (fname.equals(fileName))
				   {
					 size = 0;
					 try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sdcardPath + "/Game/HuaRongDao/"+fname)))) {
						int lens= in.available();
					    byte buff0[]=new byte[lens];
					    byte buff1[]=new byte[lens];
					    in.readFully(buff0);
					    int plen=0;
					    for (int i=0; i < lens;i++)
					    {
					    	if (buff0[i] != '\r')
					    	{
					    		buff1[plen++] = buff0[i];
					    	}
					    }
					    byte buffs[]=new byte[plen];
					    for (int i=0; i <plen;i++)
					    {
					    	buffs[i] = buff1[i];
					    }
					    content = new String(buffs,"GB2312");
					    size = plen;
					    break;
					} catch (IOException e) {
						size = -1;
						break;
					}			
				   }
				 }
		    }
		}
	}
}
