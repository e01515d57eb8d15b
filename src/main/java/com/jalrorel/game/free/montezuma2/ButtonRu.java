/*
 * A serialisable link button with text, an optional icon, a URL and an id.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.IOException;

public class ButtonRu
{
	public String text = null;
	public AsyncImage icon = null;
	public String URL = null;
	public String ID = null;
	
	public ButtonRu(String t, AsyncImage i, String u, String id)
	{
		text = t;
		icon = i;
		URL = u;
		ID = id;
	}

	public ButtonRu()
	{
		
	}	
	
	public void writeTo(DataOutputStreamEx dos)
	throws IOException
	{
		dos.writeXUTF(text);
		// A flag before the icon lets readFrom know whether icon data follows.
		dos.writeBoolean(icon != null);
		if(icon != null)
			icon.writeTo(dos);
		
		dos.writeXUTF(URL);
		dos.writeXUTF(ID);
	}
	
	/**
	 * Reads the fields in the order writeTo writes them; with no icon flag, icon keeps its current
	 * value.
	 */
	public void readFrom(DataInputStreamEx dis) throws IOException
	{
		text = dis.readXUTF();
		if(dis.readBoolean())
			icon = AsyncImage.createAsyncImageFrom(dis);
		URL = dis.readXUTF();
		ID = dis.readXUTF();
	}
	
	public static final ButtonRu createButtonFrom(DataInputStreamEx dis)
	throws IOException
	{
		ButtonRu bRu = new ButtonRu();
		
		bRu.readFrom(dis);
		return bRu;
	}
}
