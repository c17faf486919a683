package org.sytavik.wbpalmstar.plugin.uexim.bean;

public class BlackPerson {

	private String imid;

	public BlackPerson() {
		super();
	}

	public BlackPerson(String imid) {
		super();
		this.imid = imid;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	/**
	 * Hashes on imid and falls back to identity hash when imid is null, matching equals.
	 */
	@Override
	public int hashCode() {
		return imid != null ? imid.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		else if (!(o instanceof BlackPerson)){
			return false;
		} else {
			BlackPerson user = (BlackPerson) o;
			// Equality is by imid alone; without one, an entry equals only itself, as hashCode.
			return imid != null && imid.equals(user.imid);
		}
	}

	

}
