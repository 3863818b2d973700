/*
 * Shows the account's fleets in a searchable, pull-to-refresh list on the map screen, and can show
 * one fleet on the map once the list loads. onViewCreated wires the views and the swipe listener,
 * then starts loadFleetList. That method enqueues a Retrofit call built from the session's account
 * and user. Its callback rebuilds the adapter, reapplies the current search text and picks which
 * fleet to show. The pending call is kept so onStop can cancel it. The host must be a
 * MapsActivity, because its drawer and map fragment go into the adapter and its showItemOnMap is
 * called directly.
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
import app.adapters.FleetListAdapter
import app.maps.MapsTrackingFragment
import app.helper.SessionPrefs
import app.remote.api.ApiProvider
import com.belranix.appvectorgps.R
import com.belranix.vyrtrack.data.model.GetFleetListResponse
import com.belranix.vyrtrack.data.model.IdDescObject
import com.belranix.vyrtrack.ui.maps.MapsActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FleetListFragment : Fragment() {

    @JvmField val TAG = FleetListFragment::class.java.simpleName

    private lateinit var mapsActivity: MapsActivity
    private lateinit var dw: DrawerLayout
    private lateinit var mapsFragment: MapsTrackingFragment
    private lateinit var searchTextFleets: AppCompatTextView
    private lateinit var listFleets: RecyclerView
    /**
     * Public, and replaced by a new adapter on each OK response; reading it before the first such
     * response throws UninitializedPropertyAccessException.
     */
    lateinit var fleetAdapter: FleetListAdapter
    private lateinit var swipeRefreshFleets: SwipeRefreshLayout
    private lateinit var searchFleets: SearchView
    /**
     * Each load overwrites this, so it only ever holds the latest request, which is the one onStop
     * cancels.
     */
    private lateinit var callFleetList : Call<GetFleetListResponse>
    private lateinit var preferences : SessionPrefs

    companion object{
        const val INITIAL_INDEX = 0
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // The guard is needed because the fragment can stop before any request was enqueued;
        // cancelling makes Retrofit report onFailure with isCanceled true.
        if(this::callFleetList.isInitialized){
            callFleetList.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mapsActivity = activity as MapsActivity
        preferences = SessionPrefs(mapsActivity)
        dw = mapsActivity.drawerLayout
        mapsFragment = mapsActivity.mapsFragment

        //vars
        searchTextFleets = view.findViewById(R.id.searchTextFleets)
        listFleets = view.findViewById(R.id.listFleets)
        swipeRefreshFleets = view.findViewById(R.id.swipeRefreshFleets)
        swipeRefreshFleets.setOnRefreshListener {
            // Pull-to-refresh passes false so it never moves the map; only the first load below
            // passes true.
            loadFleetList(false)
        }
        searchFleets = view.findViewById(R.id.searchFleets)
        loadFleetList(true)
        searchFleets.setOnQueryTextListener(RecyclerSearchListener(this))
    }

    private fun loadFleetList(selectOnMap : Boolean){
        Log.d(TAG, "loadListVehicles: Recuperando Lista de Flotas")
        // The spinner is turned off in every onResponse branch and in failures that were not
        // cancelled; after a cancel it stays on.
        swipeRefreshFleets.isRefreshing = true
        val account : String = preferences.getCurrentAccount()
        val user : String = preferences.getCurrentUser()

        callFleetList = ApiProvider.get().getFleetList(account, user)
        callFleetList.enqueue(object : Callback<GetFleetListResponse>{
            override fun onResponse(call: Call<GetFleetListResponse>, response: Response<GetFleetListResponse>) {
                Log.d(TAG, response.body().toString())
                val getFleetListResponse: GetFleetListResponse? = response.body()
                if(getFleetListResponse != null){
                    if(getFleetListResponse.status!!.equals("OK")){
                        searchTextFleets.visibility = View.GONE
                        listFleets.visibility = View.VISIBLE
                        // Each response builds a fresh adapter and layout manager instead of
                        // updating the old list.
                        fleetAdapter = FleetListAdapter(getFleetListResponse.items, mapsActivity, dw, mapsFragment)
                        listFleets.layoutManager = LinearLayoutManager(mapsActivity)
                        listFleets.adapter = fleetAdapter
                        // Reapplying the trimmed query keeps a refresh from dropping the user's
                        // filter: a query of "  north " filters by "north", and an empty query
                        // leaves every item shown.
                        val searchText = searchFleets.query.toString().trim()
                        Log.d(TAG, "loadListVehicles: searchText - $searchText")
                        if(searchText.isNotEmpty()){
                            fleetAdapter.FleetListFilter().filter(searchText)
                        }

                        if(getFleetListResponse.items.isNotEmpty()){
                            var firstItem : IdDescObject = getFleetListResponse.items?.get(0)!!
                            Log.d(TAG, "firstItem: ${firstItem.id} - ${firstItem.desc}")
                            // A saved fleet id overrides the first item: with items [A, B] and a
                            // stored id, getCurrentFleet() is used instead of A, whether or not
                            // that fleet is in the new list.
                            val currentFleetId : String = preferences.getPreference("string", "KEY_CURRENT_FLEET_SELECTED_ID", "") as String
                            if(currentFleetId.isNotEmpty()){
                                firstItem = preferences.getCurrentFleet()
                            }
                            // The map moves only on the initial load, and only while the saved
                            // tracking view is "fleet".
                            if(selectOnMap && (preferences.getCurrentTrackingView() == "fleet")){
                                mapsActivity.showItemOnMap(firstItem)
                            }
                        }
                    } else{
                        // A status other than "OK" shows the empty-state text without a toast;
                        // only a null body also shows the toast.
                        searchTextFleets.visibility = View.VISIBLE
                        listFleets.visibility = View.GONE
                    }
                } else{
                    searchTextFleets.visibility = View.VISIBLE
                    listFleets.visibility = View.GONE
                    Toast.makeText(mapsActivity, R.string.ws_no_data, Toast.LENGTH_LONG).show()
                }
                swipeRefreshFleets.isRefreshing = false
            }

            override fun onFailure(call: Call<GetFleetListResponse>, t: Throwable) {
                // onStop is where the request is cancelled, so the views and spinner are left as
                // they are.
                if(call.isCanceled){
                    Log.e(TAG, "loadListFleets: request was cancelled")
                } else {
                    Log.e(TAG, "loadListFleets: ${t.message}")
                    swipeRefreshFleets.isRefreshing = false
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts the fragment into the activity's options menu callbacks.
        setHasOptionsMenu(true)
        Log.d(TAG, "onCreate: savedInstanceState - $savedInstanceState")
    }

    /**
     * The view is inflated with attachToRoot false because the fragment manager adds the returned
     * view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_fleet, container, false)
    }
}
