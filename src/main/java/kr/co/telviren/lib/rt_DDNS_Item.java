/*
 * Holds a domain string and a comment string; both start null.
 */
package kr.co.telviren.lib;

public class rt_DDNS_Item {
	
	public String domain;
	public String comment;

	public rt_DDNS_Item(){
	}

}
