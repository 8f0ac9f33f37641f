/*
 * Keeps rt_Evnt_Item objects in insertion order and finds them by m_id or by position. Adds,
 * removals and lookups lock the ArrayList itself, so other code touching m_rtEvnt_List directly
 * should lock the same object.
 */
package kr.co.telviren.lib;

import android.util.Log;

import java.util.ArrayList;

public class rt_Evnt_List {
	public static final String DEBUG_TAG = "RT_Evnt_List";
	public ArrayList<rt_Evnt_Item> m_rtEvnt_List = new ArrayList<rt_Evnt_Item>();
	
	public void Init()throws NullPointerException {
	}
	
	public int getCount() throws ArrayIndexOutOfBoundsException,NullPointerException{
		synchronized (m_rtEvnt_List){
			return m_rtEvnt_List.size();
		}
	}
	
	public void Add(rt_Evnt_Item item) throws ArrayIndexOutOfBoundsException,NullPointerException{
		synchronized (m_rtEvnt_List){
			m_rtEvnt_List.add(item);
		}
	}

	/**
	 * Removes only the first item with a matching m_id; duplicates stay, and an unknown id changes
	 * nothing.
	 */
	public void Delete(int item_id) throws ArrayIndexOutOfBoundsException,NullPointerException{
		synchronized (m_rtEvnt_List){
			int count = m_rtEvnt_List.size();
			
			for(int i=0; i<count; i++){
				rt_Evnt_Item item = m_rtEvnt_List.get(i);
				if ( item.m_id ==  item_id) {
					Log.i(DEBUG_TAG, "Delete Site : "+item.m_id+","+item.e_typeName);
					m_rtEvnt_List.remove(i);
					break;
				}
			}
		}
	}
		
	public void DeleteAll()  throws ArrayIndexOutOfBoundsException,NullPointerException{
		if( m_rtEvnt_List.size()==0 ) return;
		
		synchronized (m_rtEvnt_List){
			m_rtEvnt_List.clear();
		}
	}
	
	/**
	 * Linear scan that returns the first item whose m_id matches, or null when none does or the
	 * list is empty.
	 */
	public rt_Evnt_Item getRTEventItem(int item_id) throws ArrayIndexOutOfBoundsException, NullPointerException{
		if( m_rtEvnt_List.size()==0 ) return null;
		
		try{
			synchronized (m_rtEvnt_List){
				int count = m_rtEvnt_List.size();
				boolean result = false;
				
				rt_Evnt_Item item = null;
				for(int i=0; i<count; i++){
					item = m_rtEvnt_List.get(i);
					if( item.m_id ==  item_id ){
						result = true;
				    	break;
				    }
		    	}
				
				if( !result ) item = null;
				
				return item;
			}
		}catch (ArrayIndexOutOfBoundsException e){
			return null;
		} catch (NullPointerException e){
			return null;
		}
	}
	
	/**
	 * An index equal to or past the size returns null instead of throwing.
	 */
	public rt_Evnt_Item getPush_By_Pos(int selectedItemIndex) throws ArrayIndexOutOfBoundsException, NullPointerException{
		if( m_rtEvnt_List.size()==0 ) return null;
		
		try{
			synchronized (m_rtEvnt_List){
	    		if( selectedItemIndex >= m_rtEvnt_List.size() ) return null;
	    		return m_rtEvnt_List.get(selectedItemIndex);
			}
		}catch (ArrayIndexOutOfBoundsException e){
			return null;
		} catch (NullPointerException e){
			return null;
		}
	}
	
	/**
	 * Returns -1 for an empty list or an index past the end. -1 is also the initial m_id of an
	 * rt_Evnt_Item, so that result alone doesn't tell an invalid index from an item whose id was
	 * never set.
	 */
	public int getPos_Item_ID(int selectedItemIndex) throws ArrayIndexOutOfBoundsException, NullPointerException{
		if( m_rtEvnt_List.size()==0 ) return -1;
		
		try{
			synchronized (m_rtEvnt_List){
	    		if( selectedItemIndex >= m_rtEvnt_List.size() ) return -1;
	    		return m_rtEvnt_List.get(selectedItemIndex).m_id;
			}
		}catch (ArrayIndexOutOfBoundsException e){
			return -1;
		} catch (NullPointerException e){
			return -1;
		}
	}
}
