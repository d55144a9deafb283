/*
 * Sorts SalleInfo objects by ascending distance; if either argument is null or not a SalleInfo,
 * the pair compares as equal.
 */
package fr.fenroren.cineday.collections;

import java.util.Comparator;

public class SalleDistanceComparator implements Comparator<Object>
{

	public SalleDistanceComparator(){}

	@Override
	public int compare(Object salle1, Object salle2) {
		int ret = 0;

		if (salle1 != null && salle1 instanceof SalleInfo &&
				salle2 != null && salle2 instanceof SalleInfo) {
			SalleInfo q1 = (SalleInfo)salle1;
			SalleInfo q2 = (SalleInfo)salle2;
			// Only the sign matters, so equal distances return 0 and keep their relative order in
			// a stable sort.
			if (q1.getDistance() != q2.getDistance())
				ret = (q1.getDistance() > q2.getDistance() ? 1 : -1);
		}

		return ret;
	}
}
