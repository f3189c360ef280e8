/*
 * Holds a two-level region tree: a list of provinces, each with an id, a name and a list of
 * cities, where each city holds only an id and a name. Everything is reached through plain getters
 * and setters, and the lists stay null until a setter fills them.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import java.util.List;

public class AddressBean {

    private List<Province> mProvinceList;

    public List<Province> getProvinceList() {
        return mProvinceList;
    }

    public void setProvinceList(List<Province> provinceList) {
        mProvinceList = provinceList;
    }

    /**
     * Ids and names are stored as given; no uniqueness or ordering is checked.
     */
    public static class Province {
        private long mId;
        private String mName;
        private List<City> mCityList;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public List<City> getCityList() {
            return mCityList;
        }

        public void setCityList(List<City> cityList) {
            mCityList = cityList;
        }
    }

    public static class City {
        private long mId;
        private String mName;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }
}
