/*
 * Parses one puzzle layout line, "@title|ten pieces|move count|description", into cells, where
 * each piece is five comma-separated integers; "Default" stands for the built-in layout. Any
 * malformed line leaves text empty, which callers use as the invalid marker. isValidLayout
 * separately checks that pieces do not overlap on a 5 by 4 board.
 */
package valletor.game.dianjinofferwall;

final class LayoutParser {
	String text = "";
	String title="";
	String description ="";
	int moveCount = 0;
	String label ="";
	int cells[][]= new int[10][5];
	String defaultLayout="@横刀立马|0,2,2,0,1|1,2,1,2,1|2,1,2,0,0|3,1,2,0,3|4,1,2,2,0|5,1,2,2,3|6,1,1,3,1|7,1,1,3,2|8,1,1,4,0|9,1,1,4,3|0|None";
	//校验layout
	public static boolean isValidLayout(int layout[][])
	{
		// Each row is id, width, height, top row and left column; every covered cell is marked,
		// and a second mark on a cell means overlap. E.g. "1,2,1,2,1" covers row 2, columns 1 and
		// 2.
		boolean valid = true;
		int hit[][] = new int[5][4];
		for (int i =0;i<5;i++)
		{
			for (int j=0;j<4;j++)
			{
				hit[i][j] = 0;
			}
		}
		boolean hitted = false;
		for (int i = 0 ; i < 10; i ++)
		{
			for (int j=0;j<layout[i][1];j++)
			{
				for (int k=0;k<layout[i][2];k++)
				{
					if (hit[layout[i][3]+k][layout[i][4]+j] == 1) hitted =true;
					hit[layout[i][3]+k][layout[i][4]+j] = 1;
				}
			}
		}
		if (hitted) valid = false;
		return valid;
	}
	LayoutParser(String layoutText)
	{
		String the_text = layoutText;
		if (the_text.equals("Default"))
		{
			the_text=defaultLayout;
		 }
		 boolean isvalid = false;
		 text = the_text;
		 if (the_text.startsWith("@") )
		 {
			text = the_text;
			isvalid  = true;
			String layoutStr = the_text.substring(1);
			String texts[]=layoutStr.split("\\|");
			// At least 13 fields are needed: title, ten pieces, move count and description; extra
			// fields are ignored.
			if (13 <= texts.length)
			{
			 // A non-number anywhere throws and is caught; cells may then hold a partly filled
			 // layout, but text is cleared below.
			 try {
			   title=texts[0];
			   moveCount = Integer.parseInt(texts[11]);
			   description=texts[12];
			   for(int i = 1; i <= 10 ; i++)
			   {
				   String subtexts[] = texts[i].split("\\,");
				   if (subtexts.length == 5)
				   {
					   for (int j = 0 ; j < 5 ; j++)
					   {
						   cells[i-1][j] = Integer.parseInt(subtexts[j]);
					   }
				   } else {
					  isvalid = false;
				   }
			   }
			  } catch (Exception e) 
			  {
				  isvalid = false;
			  }
			} 
			else 
			{
				isvalid =false;
			} 
		 }
		 else
		 {
			isvalid = false;
		 }
		 if (isvalid == false)
		 {
			text = "";
		 }
	}
}
