/*
 * Wraps the crew loader's observables so that each emitted list is also cached in one of two
 * fields, then serves the cached lists sorted, filtered or compared through the static list
 * helpers; display settings pass straight through. A cached list changes only while an observable
 * returned here is subscribed, so getters return whatever the last emission stored.
 */
package ru.zenrenix.taxophone.provider.crew;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.crew.data.CrewListSorter;
import ru.zenrenix.taxophone.provider.crew.data.CrewLoader;
import ru.zenrenix.taxophone.provider.crew.data.settings.CrewDisplaySettings;
import ru.zenrenix.taxophone.provider.crew.model.CarInfo;

import rx.Observable;

public class CrewRepository {
    /**
     * Created lazily by getInstance and dropped by clearInstance, after which the next getInstance
     * call builds a repository with both lists empty again.
     */
    private static CrewRepository instance = null;

    private List<CarInfo> crews = new ArrayList<>();
    /**
     * Written by both loadAvailableCrews and loadCrewsByTaxi, so it holds whichever of their
     * emissions came last, including null when a fetch failed.
     */
    private List<CarInfo> availableCrews = new ArrayList<>();

    public static CrewRepository getInstance() {
        if (instance == null) {
            instance = new CrewRepository();
        }
        return instance;
    }

    public Observable<Void> loadCarPhoto(CarInfo car, int width, int height) {
        // Deferred so the blocking photo request runs at subscription time rather than when this
        // method is called; the single null just signals that it finished.
        return Observable.defer(() -> {
            CrewLoader.loadCarPhotoForCrew(car, width, height);
            return Observable.just(null);
        });
    }

    public boolean isSameCrews(List<CarInfo> crews1, List<CarInfo> crews2) {
        return CrewListSorter.isSameCrewList(crews1, crews2);
    }

    public boolean containsCrew(List<CarInfo> crews, CarInfo crew){
        return CrewListSorter.containsCrewItem(crews, crew);
    }

    public Integer indexOfCrew(List<CarInfo> crews, CarInfo crew){
        return CrewListSorter.indexOfCrewItem(crews, crew);
    }

    public Observable<List<CarInfo>> loadCrews(){
        // Each polled emission, first at once and then every two minutes, replaces the cached
        // list; a failed fetch emits null, so getCrews can return null afterwards.
        return CrewLoader.loadCrewsWithPolling().map(crews->{
            this.crews = crews;
            return this.crews;
        });
    }

    public Observable<List<CarInfo>> loadAvailableCrews(){
        return CrewLoader.loadCrewsWithPhotos().map(crews->{
            this.availableCrews = crews;
            return this.availableCrews;
        });
    }

    public Observable<List<CarInfo>> loadCrewsByTaxi(){
        // Fetches once with photos, without polling, and overwrites the same cache
        // loadAvailableCrews uses.
        return CrewLoader.loadAvailableCrewsWithPhotos().map(crews->{
            this.availableCrews = crews;
            return this.availableCrews;
        });
    }

    public List<CarInfo> getCrews(){
        return crews;
    }

    public List<CarInfo> getAvailableCrews() {
        return availableCrews;
    }

    public boolean hasAvailableCrews(){
        return availableCrews != null && availableCrews.size() > 0;
    }

    /**
     * Returns a sorted copy, lowest rating first, leaving the cache's order unchanged; null if the
     * cache is null.
     */
    public List<CarInfo> getCrewsSortedByRating(){
        return CrewListSorter.sortByRating(availableCrews);
    }

    public List<CarInfo> getCrewsSortedByDistance(){
        return CrewListSorter.sortByDistance(availableCrews);
    }

    public List<CarInfo> getCrewsWithOrder(){ return CrewListSorter.filterActiveCrews(availableCrews); }

    public boolean isShowCrewsEnabled(){return CrewDisplaySettings.isShowCrewsEnabled();}

    public boolean isShowCrewsOnMapEnabled(){return CrewDisplaySettings.isShowCrewsOnMapEnabled();}

    public String getCrewInfoFormat(){
        return CrewDisplaySettings.getCrewInfoFormat();
    }

    public String getCarInfoFormat(){
        return CrewDisplaySettings.getCarInfoFormat();
    }

    public String getDriverInfoFormat(){
        return CrewDisplaySettings.getDriverInfoFormat();
    }

    public boolean isShowDriverName(){
        return CrewDisplaySettings.isShowDriverName();
    }

    public boolean isShowCarNumber(){
        return CrewDisplaySettings.isShowCarNumber();
    }

    public boolean isShowCarModel(){
        return CrewDisplaySettings.isShowCarModel();
    }

    public boolean isShowCarColor(){
        return CrewDisplaySettings.isShowCarColor();
    }

    public boolean isShowCarPhoto() {
        return CrewDisplaySettings.isShowCarPhoto();
    }

    public boolean isRatingShown() {
        return CrewDisplaySettings.isShowRating();
    }

    public boolean isFavoritesEnabled() {
        return CrewDisplaySettings.isFavoritesEnabled();
    }

    public void clearInstance(){
        instance = null;
    }

}
