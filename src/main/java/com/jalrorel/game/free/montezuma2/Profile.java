/*
 * Player profile that is either created fresh, with a random ID and "-" as login and parol, or
 * rebuilt from bytes. getData writes the fields in exactly the order the byte constructor reads
 * them, so the two must change together.
 */
package com.jalrorel.game.free.montezuma2;

public class Profile {
	public String name;
	public String ID;
	public  int sex;
	public  int gameMode; // 0 - adventure


	public String login;
	public String parol;
	public boolean isReg;

	public boolean awardNadoSlat;
	
	public int recordIDadventure;
	public int recordIDsurvival;
	public int recordIDpuzzle;

	public Profile(String name,int sex){
		this.name=name;
		// ID is the decimal text of GameUtil.getRandom(100000), so two profiles may end up with
		// the same ID.
		int id = GameUtil.getRandom(100000);
		ID=new Integer(id).toString();
		this.sex =sex;
		gameMode=0;
		login = new String("-");
		parol= new String("-");;
		isReg=false;
		awardNadoSlat=false;
		recordIDadventure=-1;
		recordIDsurvival=-1;
		recordIDpuzzle=-1;
	}

	public Profile(byte[] data) {
		DataBuffer buffer = new DataBuffer(data);
		name = buffer.readString();
		ID = buffer.readString();
		sex = buffer.read();
		gameMode = buffer.read();
		login = buffer.readString();
		parol= buffer.readString();
		isReg = buffer.readBoolean();
		awardNadoSlat = buffer.readBoolean();
		recordIDadventure = buffer.readInt();
		recordIDsurvival = buffer.readInt();
		recordIDpuzzle = buffer.readInt();
	}

	public byte[] getData() {
		// 318 is the starting buffer size; sex and gameMode are written as single bytes, so only
		// values that fit in a byte survive a round trip.
		DataBuffer buffer = new DataBuffer(318);
		buffer.write(name);
		buffer.write(ID);
		buffer.write((byte)sex);
		buffer.write((byte)gameMode);
		buffer.write(login);
		buffer.write(parol);
		buffer.write(isReg);
		buffer.write(awardNadoSlat);
		buffer.write(recordIDadventure);
		buffer.write(recordIDsurvival);
		buffer.write(recordIDpuzzle);
		return buffer.getData();
	}
}
