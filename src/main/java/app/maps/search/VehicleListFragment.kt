/*
 * Shows the account's vehicles in a searchable, pull-to-refresh list on the map screen, and can
 * show one vehicle on the map once the list loads. onViewCreated hides both the list and its
 * empty-state text, wires the swipe listener, then starts loadVehicleList. That method enqueues a
 * Retrofit call built from the stored account, user and password. Its callback rebuilds the
 * adapter, reapplies the search text and chooses the vehicle to display. The pending call is kept
 * so onStop can cancel it. The host must be a MapsActivity, which supplies the drawer, the map
 * fragment and showItemOnMap.
 */
package app.maps.search

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.VehicleAdapter
import app.maps.MapsTrackingFragment
import app.helper.SessionPrefs
import app.remote.api.ApiProvider
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.GetVehicleListResponse
import com.belranix.vyrtrack.data.model.IdDescObject
import com.belranix.vyrtrack.ui.maps.MapsActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VehicleListFragment : Fragment() {
    @JvmField val TAG = VehicleListFragment::class.java.simpleName

    private lateinit var mapsActivity: MapsActivity
    private lateinit var dw: DrawerLayout
    private lateinit var mapsFragment: MapsTrackingFragment
    private lateinit var searchTextVehicles: AppCompatTextView
    private lateinit var listVehicles: RecyclerView
    /**
     * Public, and recreated on each OK response; it stays uninitialized until then, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var vehicleAdapter: VehicleAdapter
    private lateinit var swipeRefreshVehicles: SwipeRefreshLayout
    private lateinit var searchVehicles: SearchView
    /**
     * Only the most recent request is kept, because every load replaces this reference.
     */
    private lateinit var callVehicleList : Call<GetVehicleListResponse>
    private lateinit var preferences : SessionPrefs

    companion object{
        const val INITIAL_INDEX = 0
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // The request may never have been created if the fragment stops early; a cancel is later
        // reported to onFailure with isCanceled true.
        if(this::callVehicleList.isInitialized){
            callVehicleList.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if the fragment sits in any other activity.
        mapsActivity = activity as MapsActivity
        preferences = SessionPrefs(mapsActivity)
        dw = mapsActivity.drawerLayout
        mapsFragment = mapsActivity.mapsFragment

        //vars
        searchTextVehicles = view.findViewById(R.id.searchTextVehicles)
        listVehicles = view.findViewById(R.id.listVehicles)
        swipeRefreshVehicles = view.findViewById(R.id.swipeRefreshVehicles)
        searchVehicles = view.findViewById(R.id.searchVehicles)

        //ini state
        searchTextVehicles.visibility = View.GONE
        // Neither view shows until the first response or failure decides which one appears.
        listVehicles.visibility = View.GONE

        //listeners
        swipeRefreshVehicles.setOnRefreshListener {
            // A manual refresh passes false, so it only reloads the list and never moves the map.
            loadVehicleList(false)
        }

        // The initial load passes true, which lets the chosen vehicle be shown on the map.
        loadVehicleList(true)
        searchVehicles.setOnQueryTextListener(ListSearchListener(this))
    }

    private fun loadVehicleList(selectOnMap : Boolean){
        Log.d(TAG, "loadListVehicles: Recuperando Lista de Vehiculos")
        // The spinner is cleared in every onResponse branch and in non-cancelled failures, but not
        // after a cancel.
        swipeRefreshVehicles.isRefreshing = true
        val account : String = preferences.getCurrentAccount()
        val user : String = preferences.getCurrentUser()
        // The password is read from the session and sent as a request argument along with account
        // and user.
        val password : String = preferences.getCurrentPassword()

        callVehicleList = ApiProvider.get().getVehicleList(account, user, password)
        callVehicleList.enqueue(object : Callback<GetVehicleListResponse>{
            override fun onResponse(call: Call<GetVehicleListResponse>, response: Response<GetVehicleListResponse>) {
                Log.d(TAG, response.body().toString())
                val getVehicleListResponse: GetVehicleListResponse? = response.body()
                if(getVehicleListResponse != null){
                    if(getVehicleListResponse.status!!.equals("OK")){
                        searchTextVehicles.visibility = View.GONE
                        listVehicles.visibility = View.VISIBLE
                        // A new adapter and layout manager are built per response, so the old list
                        // is replaced wholesale.
                        vehicleAdapter = VehicleAdapter(getVehicleListResponse.items, mapsActivity, dw, mapsFragment)
                        listVehicles.layoutManager = LinearLayoutManager(mapsActivity)
                        listVehicles.adapter = vehicleAdapter
                        // The trimmed query is reapplied so a refresh keeps the filter: "  van "
                        // filters by "van", and blank text leaves every vehicle shown.
                        val searchText = searchVehicles.query.toString().trim()
                        Log.d(TAG, "loadListVehicles: searchText - $searchText")
                        if(searchText.isNotEmpty()){
                            vehicleAdapter.VehicleFilter().filter(searchText)
                        }

                        if(getVehicleListResponse.items.isNotEmpty()){
                            var firstItem : IdDescObject = getVehicleListResponse.items?.get(0)!!
                            Log.d(TAG, "firstItem: ${firstItem.id} - ${firstItem.desc}")
                            val currentVehicleId : String = preferences.getPreference("string", "KEY_CURRENT_VEHICLE_SELECTED_ID", "") as String
                            // currentVehicleId is a non-null String, so isNullOrEmpty acts like
                            // isEmpty. With items [A, B] and a saved id, getCurrentVehicle()
                            // replaces A even if that vehicle is missing from the new list.
                            if(!currentVehicleId.isNullOrEmpty()){
                                firstItem = preferences.getCurrentVehicle()
                            }
                            // The map moves only on the first load, and only while the saved
                            // tracking view is "vehicle".
                            if(selectOnMap && (preferences.getCurrentTrackingView() == "vehicle")){
                                mapsActivity.showItemOnMap(firstItem)
                            }
                        }

                    } else{
                        // A status other than "OK" shows the empty-state text silently; the toast
                        // is reserved for a null body.
                        searchTextVehicles.visibility = View.VISIBLE
                        listVehicles.visibility = View.GONE
                    }
                }else{
                    searchTextVehicles.visibility = View.VISIBLE
                    listVehicles.visibility = View.GONE
                    Toast.makeText(mapsActivity, R.string.ws_no_data, Toast.LENGTH_LONG).show()
                }
                swipeRefreshVehicles.isRefreshing = false
            }

            override fun onFailure(call: Call<GetVehicleListResponse>, t: Throwable) {
                // onStop is where the request is cancelled, so the views and spinner are left as
                // they are.
                if(call.isCanceled){
                    Log.e(TAG, "loadListVehicles: request was cancelled")
                } else {
                    Log.e(TAG, "loadListVehicles: ${t.message}")
                    swipeRefreshVehicles.isRefreshing = false
                    // A real failure shows the empty-state text but leaves the list's visibility
                    // as it was.
                    searchTextVehicles.visibility = View.VISIBLE
                }
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: savedInstanceState - $savedInstanceState")
        // Opts the fragment into the activity's options menu callbacks.
        setHasOptionsMenu(true)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_vehicles, container, false)
    }
}
