/*
 * Maps raw key codes from a handset to navigation functions, using defaults that a custom XML file
 * can override. The constructor fills the table with one default function per button, so every
 * table lookup in get already has a value before Init runs. Init then reads item elements from the
 * config file and replaces entries, with later items winning over earlier ones. The get method
 * turns a key code into a button through a fixed switch and returns whatever function the table
 * holds for that button, or None for codes it does not list.
 */
package com.galtebex.asxi.airshowlib;

import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KeyMap {
	private final String TAG = "KeyMap";
	
	/**
	 * Button names used both as table keys and as the vocabulary of the k attribute in the config
	 * file.
	 */
	private enum HandsetButton {
		Invalid,
		D_Pad_Up,
		D_Pad_Down,
		D_Pad_Left,
		D_Pad_Right,
		D_Pad_Center,
		A,
		B,
		X,
		Y,
		Back,
		Enter,
		L1,
		R1,
		Key_Q,
		Key_W,
		Key_O,
		Key_P,
		Key_Z,
		Key_X,
		Key_U,
		Key_D,
		Key_L,
		Key_R,
		Key_M;
		
		/**
		 * Matching is exact and case-sensitive, so "DP_U" or " dp_u" gives Invalid. A null
		 * argument throws, because equals is called on it.
		 */
		public static HandsetButton fromString(String keyStr) {
			HandsetButton hb = Invalid;
			if (keyStr.equals("dp_u"))
				return D_Pad_Up;
			else if (keyStr.equals("dp_d"))
				return D_Pad_Down;
			else if (keyStr.equals("dp_l"))
				return D_Pad_Left;
			else if (keyStr.equals("dp_r"))
				return D_Pad_Right;
			else if (keyStr.equals("dp_c"))
				return D_Pad_Center;
			else if (keyStr.equals("a"))
				return A;
			else if (keyStr.equals("b"))
				return B;
			else if (keyStr.equals("x"))
				return X;
			else if (keyStr.equals("y"))
				return Y;
			else if (keyStr.equals("back"))
				return Back;
			else if (keyStr.equals("enter"))
				return Enter;
			else if (keyStr.equals("l1"))
				return L1;
			else if (keyStr.equals("r1"))
				return R1;
			else if (keyStr.equals("key_q"))
				return Key_Q;
			else if (keyStr.equals("key_w"))
				return Key_W;
			else if (keyStr.equals("key_o"))
				return Key_O;
			else if (keyStr.equals("key_p"))
				return Key_P;
			else if (keyStr.equals("key_z"))
				return Key_Z;
			else if (keyStr.equals("key_x"))
				return Key_X;
			else if (keyStr.equals("key_u"))
				return Key_U;
			else if (keyStr.equals("key_d"))
				return Key_D;
			else if (keyStr.equals("key_l"))
				return Key_L;
			else if (keyStr.equals("key_r"))
				return Key_R;
			else if (keyStr.equals("key_m"))
				return Key_M;
			
			// Unknown strings fall through to Invalid. Init will still store an entry for Invalid,
			// but get never looks that key up, so such an item has no effect.
			return hb;
		}
		
		/**
		 * Supplies the built-in binding for each button. D-pad center, A, B, X, Y and Enter all
		 * yield Enter, so these six behave the same until the config file changes them. Exit,
		 * ExpandNav and CollapseNav have no default button and can only be reached through the
		 * config file.
		 */
		public static Function getDefaultFunction(HandsetButton keyStr) {
			switch (keyStr) {
				case D_Pad_Up:
					return Function.Up;
					
				case D_Pad_Down:
					return Function.Down;
					
				case D_Pad_Left:
					return Function.Left;
					
				case D_Pad_Right:
					return Function.Right;
					
				case D_Pad_Center:
					return Function.Enter;
					
				case A:
					return Function.Enter;
				
				case B:
					return Function.Enter;
					
				case X:
					return Function.Enter;
					
				case Y:
					return Function.Enter;
				
				case Back:
					return Function.Back;
					
				case Enter:
					return Function.Enter;
					
				case L1:
					return Function.PreviousView;
				
				case R1:
					return Function.NextView;
					
				case Key_Q:
					return Function.ZoomIn;
					
				case Key_W:
					return Function.ZoomOut;
					
				case Key_O:
					return Function.RotateLeft;
					
				case Key_P:
					return Function.RotateRight;
					
				case Key_Z:
					return Function.TiltUp;
					
				case Key_X:
					return  Function.TiltDown;
					
				case Key_U:
					return Function.PanUp;
					
				case Key_D:
					return Function.PanDown;
					
				case Key_L:
					return Function.PanLeft;
					
				case Key_R:
					return Function.PanRight;
					
				case Key_M:
					return Function.ToggleRoam;

				// Invalid shares the default branch, so the constructor gives it None like any
				// unlisted constant.
				case Invalid:
				default:
					return Function.None;
				
			}
		}
	}
	
	/**
	 * Actions a key can trigger. Each carries an integer value that can be stored or passed around
	 * in place of the enum constant.
	 */
	public enum Function {

		None (0),
		Up (1),
		Down (2),
		Left (3),
		Right (4),
		Enter (5),
		Exit (6),
		Back (7),
		NextView (8),
		PreviousView (9),
		ZoomIn (10),
		ZoomOut (11),
		RotateLeft (12),
		RotateRight (13),
		TiltUp (14),
		TiltDown (15),
		PanUp (16),
		PanDown (17),
		PanLeft (18),
		PanRight (19),
		ToggleRoam (20),
		ExpandNav (21),
		CollapseNav (22);

		 /**
		  * The values follow declaration order from 0 to 22. fromInteger relies on them being
		  * distinct.
		  */
		 private final int _index;
		 
		 Function(int index) {
             this._index = index;
         }

		 /**
		  * An unrecognised f attribute gives None, so a config item with a mistyped function
		  * unbinds that button instead of keeping its default.
		  */
		 public static Function fromString(String keyStr) {
			Function f = None;
			if (keyStr.equals("up"))
				return Up;
			else if (keyStr.equals("down"))
				return Down;
			else if (keyStr.equals("left"))
				return Left;
			else if (keyStr.equals("right"))
				return Right;
			else if (keyStr.equals("enter"))
				return Enter;
			else if (keyStr.equals("exit"))
				return Exit;
			else if (keyStr.equals("back"))
				return Back;
			else if (keyStr.equals("next_view"))
				return NextView;
			else if (keyStr.equals("previous_view"))
				return PreviousView;
			else if (keyStr.equals("zoom_in"))
				return ZoomIn;
			else if (keyStr.equals("zoom_out"))
				return ZoomOut;
			else if (keyStr.equals("rotate_left"))
				return RotateLeft;
			else if (keyStr.equals("rotate_right"))
				return RotateRight;
			else if (keyStr.equals("tilt_up"))
				return TiltUp;
			else if (keyStr.equals("tilt_down"))
				return TiltDown;
			else if (keyStr.equals("pan_left"))
				return PanLeft;
			else if (keyStr.equals("pan_right"))
				return PanRight;
			else if (keyStr.equals("pan_up"))
				return PanUp;
			else if (keyStr.equals("pan_down"))
				return PanDown;
			else if (keyStr.equals("toggle_roam"))
				return ToggleRoam;
			else if (keyStr.equals("expand_nav"))
				return ExpandNav;
			else if (keyStr.equals("collapse_nav"))
				return CollapseNav;
			
			return f;
		}
		
		public int getValue(){
	        return _index;
	     }

	     /**
	      * Linear scan over all constants, so for example 5 gives Enter, while 23 or -1 match
	      * nothing and give None.
	      */
	     public static Function fromInteger(int x) {
	        for (Function t: Function.values())
	            if (t.getValue() == x)
	                return t;
	         return None;
	     }
	}
	
	/**
	 * Holds exactly one entry per HandsetButton after construction. Init only overwrites entries
	 * and never stores null, so lookups in get never return null.
	 */
	private Map<HandsetButton, Function> m_map = null;
	
	/**
	 * Fills the table eagerly, so get works with defaults even if Init is never called or fails.
	 */
	public KeyMap() {
		super();
		m_map = new HashMap<HandsetButton, Function>();
		
		for (HandsetButton hb : HandsetButton.values()) {
			m_map.put(hb, HandsetButton.getDefaultFunction(hb));
		}
	}
	
	/**
	 * Overrides defaults from custom.xml, for example <item k="key_q" f="zoom_out"/> rebinds Key_Q
	 * from ZoomIn to ZoomOut. Any failure is caught and logged. Entries applied before the failure
	 * stay in place, and the rest keep their defaults.
	 */
	public void Init() {
		try {
			
			String filePath = NativeInterface.getResource("asxig/config/custom.xml", false);
			File f = new File(filePath);
			// With no file, the table is left entirely at its defaults.
			if (f.exists()) {
				FileInputStream istream = new FileInputStream(f);
				String xml = StringUtilities.convertStreamToString(istream);
				    
				istream.close();
				
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));
				is.setEncoding("UTF-8");
			   
				Document doc = docBuilder.parse(is);
				
				if (doc != null) {
					XPathFactory xpathFactory = XPathFactory.newInstance();
					XPath xpath = xpathFactory.newXPath();

					// Only item elements directly under /asxi/handset are read. Items anywhere
					// else in the document are ignored.
					XPathExpression xpathExpression = xpath.compile("/asxi/handset/item");
					
					NodeList nodes = (NodeList) xpathExpression.evaluate(doc, XPathConstants.NODESET);

					for (int i = 0; i < nodes.getLength(); i++) {
				        Node n = nodes.item(i);
					    
				        // Skips anything in the node set that is not an element, since only
				        // elements carry the k and f attributes read below.
				        if ((null == n) || (Node.ELEMENT_NODE != n.getNodeType()))
				        	continue;

			        	NamedNodeMap attributes = n.getAttributes();
			        	if (attributes != null) {

				        	Node keyNode = attributes.getNamedItem("k");
				        	Node functionNode = attributes.getNamedItem("f");
	
				        	// An item missing either attribute is skipped silently and leaves that
				        	// button's current binding unchanged.
				        	if (keyNode != null && functionNode != null) {
				        		HandsetButton hb = HandsetButton.fromString(keyNode.getNodeValue());
				        		Function function = Function.fromString(functionNode.getNodeValue());
				        		
				        		// If two items name the same key, the later one wins, because put
				        		// replaces the earlier value.
				        		m_map.put(hb, function);
				        		Log.d(TAG, "KeyMap.Init - hb: " + keyNode.getNodeValue() + " f: " + functionNode.getNodeValue());
				        	}						       
			        	}
					}
				}
				else
					Log.e(TAG,"KeyMap.Init - Could not create custom.xml document");
			}
			else {
				Log.e(TAG, "KeyMap.Init - Could not find custom.xml - failed to parse key map");
			}
		}
		catch (XPathExpressionException xpex)
		{
			Log.e(TAG, "KeyMap.Init - xpex: " + xpex.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, "KeyMap.Init - ex: " + e.toString());
		}
	}
	
	/**
	 * Unlisted codes return None, the same result a button gets when it is explicitly unbound, so
	 * callers cannot tell the two cases apart.
	 */
	public Function get(int keyCode) {
		
		Log.d(TAG,"KeyMap.get - keycode: " + keyCode);
		
		switch(keyCode) {
		
		case 0x00000017: // dp_c (center)
			return m_map.get(HandsetButton.D_Pad_Center);
			
		// A second code for the center button, so both codes share whatever function is bound to
		// D_Pad_Center.
		case 0x000000a0: // dp_c (center)
			return m_map.get(HandsetButton.D_Pad_Center);
			
		case 0x00000020: // key_d
			return m_map.get(HandsetButton.Key_D);
			
		case 0x00000028: // key_l
			return m_map.get(HandsetButton.Key_L);
			
		case 0x00000029: // key_m
			return m_map.get(HandsetButton.Key_M);
			
		case 0x0000002b: // key_o
			return m_map.get(HandsetButton.Key_O);
			
		case 0x0000002c: // key_p
			return m_map.get(HandsetButton.Key_P);
			
		case 0x0000002d: // key_q
			return m_map.get(HandsetButton.Key_Q);
			
		case 0x0000002e: // key_r
			return m_map.get(HandsetButton.Key_R);
			
		case 0x00000031: // key_u
			return m_map.get(HandsetButton.Key_U);
		
		case 0x00000033: // key_w
			return m_map.get(HandsetButton.Key_W);
			
		case 0x00000034: // key_x
			return m_map.get(HandsetButton.Key_X);
			
		case 0x00000036: // key_z
			return m_map.get(HandsetButton.Key_Z);
			
		case 0x00000015: // dp_l
			return m_map.get(HandsetButton.D_Pad_Left);
			
		case 0x00000016: // dp_r
			return m_map.get(HandsetButton.D_Pad_Right);
			
		case 0x00000013: // dp_u
			return m_map.get(HandsetButton.D_Pad_Up);
		
		case 0x00000014: // dp_d
			return m_map.get(HandsetButton.D_Pad_Down);
			
		case 0x00000042: // enter
			return m_map.get(HandsetButton.Enter);
		
		case 0x00000004: // back
			return m_map.get(HandsetButton.Back);
			
		case 0x00000060: // a
			return m_map.get(HandsetButton.A);
		
		case 0x00000061: // b
			return m_map.get(HandsetButton.B);
		
		case 0x00000063: // x
			return m_map.get(HandsetButton.X);
								
		case 0x00000064: // y
			return m_map.get(HandsetButton.Y);
		
		case 0x00000067: // r1
			return m_map.get(HandsetButton.R1);
		
		case 0x00000066: // l1
			return m_map.get(HandsetButton.L1);	
		}
						
		// Reached only for codes without a case above, because every case returns directly.
		return Function.None;
	}
}
