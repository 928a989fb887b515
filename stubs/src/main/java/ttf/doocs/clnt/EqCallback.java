/*
 * Stand-in for EqCallback of the DOOCS client library (ttf.doocs.clnt), which no registry serves.
 */
package ttf.doocs.clnt;

/**
 * Receiver of monitor updates started with EqCall.get_monitor. The user data given there comes
 * back unchanged with every update.
 */
public interface EqCallback {
	void dataCallback(EqData data, Object userData);
}
