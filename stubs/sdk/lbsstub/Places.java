// Shared by the map, location and place-search stand-ins of stubs/sdk (com.amap.api.*, com.baidu.*,
// com.tencent map/location/lbssearch): their own small table of places, the device fix that a setting
// gives, and the distance maths. No vendor service is asked.
package lbsstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** System property holding the device fix as "latitude,longitude"; unset means the first place. */
    public static final String LOCATION_PROPERTY = "lbs.location";

    public static final class Place {
        public final String name;
        public final String address;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String adcode;
        public final double lat;
        public final double lng;

        Place(String name, String address, String province, String city, String district, String township,
                String adcode, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.province = province;
            this.city = city;
            this.district = district;
            this.township = township;
            this.adcode = adcode;
            this.lat = lat;
            this.lng = lng;
        }

        public String formatAddress() {
            return province + (province.equals(city) ? "" : city) + district + township + address;
        }
    }

    public static final List<Place> ALL = Collections.unmodifiableList(new ArrayList<Place>() {
        {
            add(new Place("天安门", "东长安街", "北京市", "北京市", "东城区", "东华门街道", "110101", 39.908722, 116.397499));
            add(new Place("王府井百货大楼", "王府井大街255号", "北京市", "北京市", "东城区", "东华门街道", "110101", 39.914271, 116.411294));
            add(new Place("北京站", "毛家湾胡同甲13号", "北京市", "北京市", "东城区", "建国门街道", "110101", 39.902842, 116.427341));
            add(new Place("中关村广场", "中关村大街", "北京市", "北京市", "海淀区", "中关村街道", "110108", 39.983424, 116.307735));
            add(new Place("国贸大厦", "建国门外大街1号", "北京市", "北京市", "朝阳区", "建外街道", "110105", 39.908905, 116.460783));
            add(new Place("人民广场", "人民大道", "上海市", "上海市", "黄浦区", "南京东路街道", "310101", 31.231706, 121.472644));
            add(new Place("东方明珠", "世纪大道1号", "上海市", "上海市", "浦东新区", "陆家嘴街道", "310115", 31.239703, 121.499718));
            add(new Place("广州塔", "阅江西路222号", "广东省", "广州市", "海珠区", "赤岗街道", "440105", 23.106369, 113.324520));
            add(new Place("深圳市民中心", "福中三路", "广东省", "深圳市", "福田区", "莲花街道", "440304", 22.543099, 114.057868));
            add(new Place("西湖", "龙井路1号", "浙江省", "杭州市", "西湖区", "西湖街道", "330106", 30.242865, 120.148732));
        }
    });

    private Places() {
    }

    /** The device fix {lat, lng}: the setting, else the first place of the table. */
    public static double[] fix() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
                } catch (NumberFormatException e) {
                    // falls back to the table
                }
            }
        }
        return new double[] {ALL.get(0).lat, ALL.get(0).lng};
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000d;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** All places ordered by distance from the point, the nearest first. */
    public static List<Place> nearest(final double lat, final double lng) {
        List<Place> list = new ArrayList<Place>(ALL);
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return list;
    }

    /** Places within radius metres of the point, the nearest first. */
    public static List<Place> around(double lat, double lng, double radius) {
        List<Place> list = new ArrayList<Place>();
        for (Place place : nearest(lat, lng)) {
            if (distance(lat, lng, place.lat, place.lng) <= radius) {
                list.add(place);
            }
        }
        return list;
    }

    /** Places whose name, address or district holds the keyword, limited to a city when one is given. */
    public static List<Place> search(String keyword, String city) {
        List<Place> list = new ArrayList<Place>();
        for (Place place : ALL) {
            boolean inCity = city == null || city.length() == 0 || place.city.startsWith(city) || city.startsWith(place.city)
                    || place.adcode.equals(city);
            boolean hit = keyword == null || keyword.length() == 0 || place.name.contains(keyword)
                    || place.address.contains(keyword) || place.district.contains(keyword) || place.city.contains(keyword)
                    || place.formatAddress().contains(keyword);
            if (inCity && hit) {
                list.add(place);
            }
        }
        return list;
    }

    /** One page (1-based) of a list. */
    public static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
        int from = Math.max(0, (pageNum - 1) * pageSize);
        if (pageSize <= 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    public static int pageCount(int size, int pageSize) {
        return pageSize <= 0 ? 0 : (size + pageSize - 1) / pageSize;
    }
}
