/*
 * A crew group fixed to id 0, keeping the other defaults.
 */
package ru.zenrenix.taxophone.provider.crewgroup.model;

public class UnassignedCrewGroup extends CrewGroup {

    public UnassignedCrewGroup() {
        super();
        id = 0;
    }

}
