/*
 * Stand-in for the Waps ad-wall SDK (cn.waps), which no registry serves: told of the point total.
 */
package cn.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
