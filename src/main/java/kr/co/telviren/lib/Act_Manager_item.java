/*
 * Plain holder for one vehicle entry with an int detect_car, time, gate, registration text, plate
 * number and id; the fields are package-private and each has a getter and setter that store the
 * value with no checks.
 */
package kr.co.telviren.lib;

public class Act_Manager_item {
	public Act_Manager_item() {
	}
	int	detect_car;
	String time;
	String gate;
	String registered;
	String number_plate;
	String id;

	public void setDetect_car(int detect_car) {
		this.detect_car = detect_car;
	}

	public int getDetect_car() {
		return detect_car;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setGate(String gate) {
		this.gate = gate;
	}

	public String getGate() {
		return gate;
	}

	public void setRegistered(String registered) {
		this.registered = registered;
	}

	public String getRegistered() {
		return registered;
	}

	public void setNumber_plate(String number_plate){
		this.number_plate = number_plate;
	}

	public String getNumber_plate() {
		return number_plate;
	}


	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	
}
