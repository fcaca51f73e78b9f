/*
 * Base for chat messages keyed on creation time. Equality, hash and ordering look only at
 * createtime.
 */
package com.elberel.saylan.model.message;

public class BaseMessage implements Comparable {
	// createtime
	private long createtime;
	// seconds
	private int seconds;

	public Long getCreatetime() {
		return createtime;
	}


	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	@Override
	public boolean equals(Object o) {
		BaseMessage baseMessage = (BaseMessage) o;
		if (this.createtime == baseMessage.getCreatetime()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the time, so equal times always give the same
		// hash.
		return (int) createtime;
	}

	@Override
	public int compareTo(Object o) {
		BaseMessage baseMessage = (BaseMessage) o;
		// Returns 1 when this message is newer and -1 otherwise, including when the times are
		// equal.
		return (createtime>baseMessage.createtime)?1:-1;
	}
}
