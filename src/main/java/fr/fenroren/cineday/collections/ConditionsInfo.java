/*
 * Mutable holder for two strings, conditions and explanations, filled through setters; both stay
 * null until set.
 */
package fr.fenroren.cineday.collections;

public class ConditionsInfo {

	private String conditions;
	
	private String explanations;

	public String getConditions() {
		return conditions;
	}

	public String getExplanations() {
		return explanations;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public void setExplanations(String explanations) {
		this.explanations = explanations;
	}
	
	
}
