// Stand-in for the HealthGraph client's User model (com.isobar.isohealth.models), which is not
// served from any registry. The fields JsonUtils / JsonCoreUtils fill through its setters.
package com.isobar.isohealth.models;

public class User {
	private Integer userID;
	private String fitness_activities;
	private String weight;

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public String getFitness_activities() {
		return fitness_activities;
	}

	public void setFitness_activities(String fitness_activities) {
		this.fitness_activities = fitness_activities;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
