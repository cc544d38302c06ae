/*
 * Holds a summary of one cellar, copied from a Cellar at construction: its uuid, its name, its
 * owner's name as the contact, its type and creation date, plus a storage count. Such summaries
 * sort by type code first, then creation date, name, contact and count.
 */
package de.obvolio.android;

import de.obvolio.android.model.Cellar;

import java.util.Date;

public class CellarInfo implements Comparable<CellarInfo> {
	
	private String uuid;
	private String name;
	private String contact;
	private Cellar.CellarType type;
	private Date created;
	private int count;
	
	public CellarInfo(Cellar cellar) {
		uuid = cellar.getUuid();
		name = cellar.getName();
		contact = cellar.getOwner().getName();
		type = cellar.getType();
		setCreated(cellar.getCreated());
		// The count starts at 0 and is only filled in later through setCount.
		setCount(0);		
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public String toString() {
		return "Cellar: " + name + " Type: " + type.toString() + " Contact: " + contact +" Storages: " + count ;
	}

	public Cellar.CellarType getType() {
		return type;
	}

	public void setType(Cellar.CellarType type) {
		this.type = type;
	}

	/**
	 * Type codes are compared by int subtraction. Dates are compared as a long millisecond
	 * difference reduced to -1 or 1, so an earlier creation sorts first and a large gap cannot
	 * overflow an int. For equal dates, name and then contact are compared as strings, and finally
	 * the count is compared.
	 */
	@Override
	public int compareTo(CellarInfo o) {
		// 1. Type 2. Date 3. Name, 4. Contact, 5. Count
		int result = getType().getCode() - o.getType().getCode();
		if (result == 0) {
			long diff = getCreated().getTime() - o.getCreated().getTime();
			if (diff == 0) {
				result = getName().compareTo(o.getName());
				if (result == 0) {
					result = getContact().compareTo(o.getContact());
					if (result == 0) {
						result = getCount() - o.getCount();
					}
				}
			} else if (diff < 0) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return result;
	}
}
