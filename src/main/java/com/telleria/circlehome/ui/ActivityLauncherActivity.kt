/*
 * Lists every activity declared for this app, lets the user narrow the list by name, and opens the
 * activity that is tapped. onCreate reads the activities from the package manager and loads each
 * as a class. It sorts them by simple name and gives the list to ActivityListAdapter. The
 * adapter's filter keeps the full list as its base and replaces the adapter's current list with
 * each search result. The search text is matched case-insensitively. Each bound row stores its
 * class in the view tag, which the click listener reads to build an explicit intent.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class ActivityLauncherActivity : ToolbarActivity() {

    lateinit var mRv: RecyclerView
    private val TAG = ActivityLauncherActivity::class.java.canonicalName

    override fun initViews() {
        this.applyToolbarConfig(
            ToolbarConfig().setActionIconColor(R.color.toolbar_icon)
        )
        backButton!!.setOnClickListener {
            this.onBackPressed()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_testlauncher
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pm = packageManager
        // Without GET_ACTIVITIES, info.activities is not filled in with the declared activities.
        val info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        val acts = ArrayList<Class<*>>()
        for (aInfo: ActivityInfo in info.activities) {
            try {
                // A manifest name that cannot be loaded as a class is logged and skipped, so the
                // list may hold fewer entries than the manifest.
                acts.add(Class.forName(aInfo.name))
            } catch (e: ClassNotFoundException) {
                AppLog.logDebug(TAG, "Manifest could not match class ${aInfo.name}")
            }
        }
        if (acts.size > 1) {
            acts.sortWith(SimpleNameComparator())
        }

        val adapter = ActivityListAdapter(acts)
        // Stable ids come from getItemId, which hashes each Class object.
        adapter.setHasStableIds(true)
        mRv = findViewById<RecyclerView>(R.id.activityLauncherRv)
        mRv.adapter = adapter

        // set recyclerview orientation as vertical
        mRv.layoutManager = LinearLayoutManager(
            applicationContext, LinearLayoutManager.VERTICAL, false
        )
    }


    class SimpleNameComparator: Comparator<Class<*>>{

        override fun compare(theFirst: Class<*>, theSecond: Class<*>): Int {
            // compareValues orders simple names by case-sensitive string order, so "Zeta" sorts
            // before "alpha".
            return compareValues(theFirst.simpleName, theSecond.simpleName)
        }

    }


    inner class ActivityViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView
        val label: TextView
        private val description: TextView
        init {
            val mItemView = itemView.findViewById<View>(R.id.listitem)
            icon = itemView.findViewById(R.id.icon)
            label = mItemView.findViewById(R.id.label)
            description = mItemView.findViewById(R.id.description)
            itemView.findViewById<View>(R.id.separator)
            icon.setVisibility(View.GONE)
            description.setVisibility(View.GONE)
            // The tag set in onBindViewHolder identifies the row; a missing tag shows an error
            // toast instead of launching.
            itemView.setOnClickListener { view: View ->
                val context = applicationContext
                val intentActivity = view.tag as Class<*>?
                if (intentActivity == null){
                    Toast.makeText(context,
                        R.string.msg_error,
                        Toast.LENGTH_SHORT).show()
                }
                else {
                    val intent = Intent()
                    intent.setClass(context, intentActivity)
                    startActivity(intent)
                }
            }
        }
    }

    inner class ActivityListAdapter
        (private var mActivityList: ArrayList<Class<*>>): RecyclerView.Adapter<ActivityViewHolder>(),
        Filterable {

        private val mTag = ActivityListAdapter::class.java.canonicalName
        lateinit var mSearchView: SearchView
        lateinit var mFilter: ActivityListFilter

        init {
            // Runs at construction and looks up the search view through the outer activity, so the
            // adapter must be created after the layout is set, as onCreate does.
            setupSearchView()
        }

        override fun getFilter(): Filter = mFilter

        fun setupSearchView() {
            mSearchView = findViewById(R.id.activitySearchView)
            // The filter keeps the list given at construction. updateList only swaps the
            // reference, so mBaseList stays the full sorted list.
            mFilter = ActivityListFilter(mActivityList)
            val emptyString = applicationContext.resources.getString(R.string.empty)
            mSearchView.setQueryHint(emptyString)
            mSearchView.setIconifiedByDefault(false)
            mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    getFilter().filter(query)
                    // Returning false leaves the search view's default submit handling in place.
                    return false
                }

                @Suppress("UNCHECKED_CAST")
                override fun onQueryTextChange(newText: String): Boolean {
                    if (newText.isEmpty()) {
                        // Clearing the query restores the full list directly, without running the
                        // filter.
                        updateList(mFilter.mBaseList as ArrayList<Class<*>>)
                        notifyDataSetChanged()
                    } else {
                        getFilter().filter(newText)
                    }
                    return false
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
            AppLog.logDebug(mTag, "onCreateViewHolder viewType: $viewType")
            val inflater = applicationContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.item_list, parent, false)
            return ActivityViewHolder(view)
        }

        override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
            val currentPeriod = mActivityList[position]
            holder.label.text = currentPeriod.simpleName
            // The click listener in ActivityViewHolder reads this tag to learn which activity to
            // start.
            holder.itemView.tag = currentPeriod
        }

        override fun getItemId(position: Int) = mActivityList[position].hashCode().toLong()

        override fun getItemCount() = mActivityList.size

        fun updateList(newList: ArrayList<Class<*>>) {
            // The reference is replaced rather than changed in place, so the filter's base list is
            // not touched.
            mActivityList = newList
        }

        inner class ActivityListFilter(val mBaseList: List<Class<*>>) : Filter() {
            /**
             * Keeps classes whose lowercased simple name contains the lowercased query, so "main"
             * matches "MainActivity". A null query becomes the text "null" through toString.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val results = FilterResults()
                val resultList = ArrayList<Class<*>>(mBaseList.size)
                for (mcClass in mBaseList) {
                    if (mcClass.simpleName.toLowerCase()
                            .contains(charSequence.toString().toLowerCase())
                    ) {
                        resultList.add(mcClass)
                    }
                }
                results.values = resultList
                results.count = resultList.size
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
                // Filter calls this on the main thread after filtering in the background, so it is
                // safe to replace the list and refresh every row here.
                updateList(results?.values as ArrayList<Class<*>>)
                notifyDataSetChanged()
            }
        }

    }
}
