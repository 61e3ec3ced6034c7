package com.caldabex.base.comm.message;

/**
 * 消息域的描述，在<b>MessageFormat</b>的消息头域数组中
 * 会定义具体消息的消息域，消息域的类型有如下几种：
 * <li>BYTE，1个字节的整数；
 * <li>SHORT，2个字节的整数；
 * <li>INT，4个字节的整数；
 * <li>LONG，8个字节的整数；
 * <li>STRING，固定长度的字符串。
 * <br>
 * 在消息头中的消息域会记录域的index，名字以及长度，还能有其默认值。
 */
public class MessageElement {
	/**
	 * 1个字节的整数
	 */
	public static final int BYTE = 0x0001;
	
	/**
	 * 2个字节的整数
	 */
	public static final int SHORT = 0x0002;
	
	/**
	 * 4个字节的整数
	 */
	public static final int INT = 0x0003;
	
	/**
	 * 8个字节的整数
	 */
	public static final int LONG = 0x0004;
	
	/**
	 * 固定长度的字符串
	 */
	public static final int STRING = 0x0005;
	
	/**
	 * 消息域在消息头中的index
	 */
	public int index;
	
	/**
	 * 消息域的描述
	 */
	public String name;
	
	/**
	 * 消息域的类型，有BYTE，SHORT，INT，LONG，STRING五种类型
	 */
	public int type;
	
	/**
	 * 消息域的长度
	 */
	public int length;
	
	/**
	 * 消息域的默认值
	 */
	public Object defaultValue;
	
	/**
	 * 构造函数，输入消息域的位置index以及消息域的名称
	 * @param index				消息域在消息头中的位置
	 * @param name				消息域的描述
	 */
	public MessageElement(int index, String name){
		// With only a name the field is a STRING of length 0, so it takes up no bytes.
		this(index, name, MessageElement.STRING);
	}
	
	/**
	 * 构造函数，输入消息域的位置，消息域的名称，以及消息域的类型
	 * @param index				消息域在消息头中的位置
	 * @param name				消息域的描述
	 * @param type				消息域的类型，有BYTE，SHORT，INT，LONG，STRING五种
	 */
	public MessageElement(int index, String name, int type){
		// Delegating first sets length to 0, and the switch then gives numeric types their fixed
		// width. STRING and unknown types keep 0, so a string field needs the four- or
		// five-argument constructor to have any width.
		this(index,name,type,0,null);
		switch(type){
		case BYTE:
			this.length = 1;
			break;
		case SHORT:
			this.length = 2;
			break;
		case INT:
			this.length = 4;
			break;
		case LONG:
			this.length = 8;
			break;
		case STRING:
		default:
			this.length = 0;
			break;
		}
	}
	
	/**
	 * 构造函数，输入消息域的位置，消息域的名称，消息域的类型，以及消息域的长度
	 * @param index				消息域在消息头中的位置
	 * @param name				消息域的描述
	 * @param type				消息域的类型，有BYTE，SHORT，INT，LONG，STRING五种
	 * @param length			消息域的长度，对STRING类型有效
	 */
	public MessageElement(int index, String name, int type, int length){
		this(index,name,type,length,null);
	}
	
	/**
	 * 构造函数
	 * @param index				消息域在消息头中的位置
	 * @param name				消息域的描述
	 * @param type				消息域的类型，有BYTE，SHORT，INT，LONG，STRING五种
	 * @param length			消息域的长度，对STRING类型有效
	 * @param defaultValue		消息域的默认值
	 */
	public MessageElement(int index, String name, int type, int length, Object defaultValue){
		this.index = index;
		this.name = name;
		this.type = type;
		// Length is stored as given, with no check against the width implied by the type.
		this.length = length;
		this.defaultValue = defaultValue;
	}
}
