/*
 * Static helpers over crew lists: copying sorts by rating or distance, an active-crew filter, and
 * id-based comparison and lookup. Each helper returns null or false for a null list instead of
 * throwing.
 */
package ru.zenrenix.taxophone.provider.crew.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zenrenix.taxophone.provider.crew.model.CarInfo;

public class CrewListSorter {

    public static List<CarInfo> sortByRating(List<CarInfo> crews){
        if (crews == null) {
            return null;
        }

        List<CarInfo> sortedList = new ArrayList<>(crews);
        // Sorts a copy ascending, so the input list keeps its order; Collections.sort is stable,
        // so crews with equal ratings keep their relative order. If reading a rating throws, the
        // error is printed and the pair is ordered crew1 first.
        Collections.sort(sortedList, (crew1, crew2) -> {
            int result;
            try {
                result = Double.compare(crew1.getRating(), crew2.getRating());
            } catch (Exception ex) {
                ex.printStackTrace();
                result = -1;
            }
            return result;
        });
        return sortedList;
    }

    public static boolean isSameCrewList(List<CarInfo> list1, List<CarInfo> list2){
        if (list1 == null) {
            return false;
        } else if(list2 == null){
            return false;
        }

        // Two empty lists match; otherwise lists match only with equal length and the same ids in
        // the same positions, so ids [1, 2] against [2, 1] give false.
        if (list1.isEmpty() && list2.isEmpty()){
            return true;
        } else if(list1.size() != list2.size()){
            return false;
        }

        for(int j = 0; j < list1.size(); j++){
            if(list1.get(j).getId() != list2.get(j).getId()){
                return false;
            }
        }
        return true;
    }

    public static boolean containsCrewItem(List<CarInfo> crews,CarInfo car){
        if(crews != null){
            if(car == null){
                return false;
            }
            for (CarInfo crew : crews) {
                if (crew.getId() == car.getId()) {
                    return true;
                }
            }
        }else{
            return false;
        }
        return false;
    }

    public static Integer indexOfCrewItem(List<CarInfo> crews,CarInfo car){
        if(crews != null){
            if(car == null){
                return null;
            }
            for(CarInfo crew : crews){
                if(crew.getId() == car.getId()){
                    // Returns the list's own indexOf for the first crew whose id matches; a crew
                    // not found, like a null list or crew, gives null rather than -1.
                    return crews.indexOf(crew);
                }
            }
        }else{
            return null;
        }
        return null;
    }

    public static List<CarInfo> sortByDistance(List<CarInfo> crews) {
        if (crews == null) {
            return null;
        }

        List<CarInfo> sortedList = new ArrayList<>(crews);
        Collections.sort(sortedList, (crew1, crew2) -> {
            int result;
            try {
                result = Double.compare(crew1.getDistance(), crew2.getDistance());
            } catch (Exception ex) {
                ex.printStackTrace();
                result = -1;
            }
            return result;
        });
        return sortedList;
    }

    public static List<CarInfo> filterActiveCrews(List<CarInfo> crews) {
        if (crews == null) {
            return null;
        }

        // Builds a new list holding the active crews in their original order; an empty input
        // yields an empty list.
        List<CarInfo> filteredList = new ArrayList<>();
        for (CarInfo crew : crews) {
            if (crew.isActive()) {
                filteredList.add(crew);
            }
        }

        return filteredList;
    }

}
