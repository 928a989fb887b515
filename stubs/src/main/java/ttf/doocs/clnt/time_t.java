/*
 * Stand-in for time_t of the DOOCS client library (ttf.doocs.clnt), which no registry serves: a time
 * in seconds since the epoch, used as the bounds of a history (".HIST") read.
 */
package ttf.doocs.clnt;

/**
 * A time in seconds since 1970-01-01 UTC.
 */
public class time_t {
	public int value;

	public time_t() {
	}

	public time_t(int value) {
		this.value = value;
	}
}
