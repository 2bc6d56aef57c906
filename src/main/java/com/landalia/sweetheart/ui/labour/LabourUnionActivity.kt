/*
 * Shows a paged list of guilds with pull-to-refresh, load-more and a search box, and lets the user
 * apply to join or leave a guild. Every load goes through loadData, which reads the shared page
 * counter and the current query. reload resets the page to 1 and clears the adapter; loadMore
 * bumps the page. The server's answer picks one of two views: a joined view with the current guild
 * first and the search bar hidden, or a not-joined view with search shown. Join and exit requests
 * are sent only after the user confirms in a dialog, and then reload the list.
 */
package com.landalia.sweetheart.ui.labour

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.LabourUnionAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.LabourUnion
import com.landalia.sweetheart.entity.LabourUnionModel
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_labour_union.*
import org.jetbrains.anko.startActivity

/**
 *公会
 */
class LabourUnionActivity : BaseNetActivity() {

    /**
     * Created on first access; this one instance holds the rows that the listeners, the paging
     * code and the item clicks all index into.
     */
    private val mAdapter: LabourUnionAdapter by lazy {
        LabourUnionAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener {
            finish()
        }
        ct_title.setText("公会")

        val recyclerView: RecyclerView = findViewById(R.id.rv_labour_union)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        smartRefreshLayout.setOnRefreshListener {
            reload()
        }
        // The refresh listener is registered before autoRefresh so that the first, automatic
        // refresh reaches reload and fetches page 1.
        smartRefreshLayout.autoRefresh()
        smartRefreshLayout.setOnLoadMoreListener {
            loadMore()
        }

        mAdapter.setLabourUnionListener(object : LabourUnionAdapter.OnLabourUnionListener {
            override fun onLabourUnionEnter(position: Int) {
                // The guild is read when the dialog opens, so a reload while the dialog is showing
                // does not change which guild the request names.
                val labourUnion = mAdapter.data[position]
                val tipsDialog = TipsDialog.newInstance("提示", "确认提交加入公会申请？", "我再想想", "确认提交")
                tipsDialog.show(supportFragmentManager, "TipsDialog")
                tipsDialog.setCallback(object : Callback1<Int> {
                    override fun run(data: Int) {
                        tipsDialog.dismissAllowingStateLoss()
                        // Only a callback value of 1 sends the request; any other value just
                        // closes the dialog.
                        if (data == 1) {
                            // Throws if the guild has no id.
                            val guildEnter = SweetApp.instance.apis.guildEnter(labourUnion.id!!)
                            request(guildEnter, SimpleSubscriber<Any>().apply {
                                // A successful request reloads from page 1 so the rows show the
                                // new join state.
                                success { _, _ ->
                                    reload()
                                }
                            })
                        }
                    }
                })
            }

            override fun onLabourUnionExit(position: Int) {
                val labourUnion = mAdapter.data[position]
                val tipsDialog = TipsDialog.newInstance("提示", "确认提交退出公会申请？", "我再想想", "确认提交")
                tipsDialog.show(supportFragmentManager, "TipsDialog")
                tipsDialog.setCallback(object : Callback1<Int> {
                    override fun run(data: Int) {
                        tipsDialog.dismissAllowingStateLoss()
                        if (data == 1) {
                            // Same flow as joining: confirm, send the guild id, then reload on
                            // success.
                            val guildExit = SweetApp.instance.apis.guildExit(labourUnion.id!!)
                            request(guildExit, SimpleSubscriber<Any>().apply {
                                success { _, _ ->
                                    reload()
                                }
                            })
                        }
                    }
                })
            }

        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val tvSearch = findViewById<TextView>(R.id.tv_search)
                // Any non-empty text enables the button, including whitespace only, which getQuery
                // trims to an empty query.
                tvSearch.isEnabled = !(s == null || s.isEmpty())
            }

        })
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearchTask()
            }
            // Returning true consumes every editor action, not only search, so the keyboard's
            // default handling of the others never runs.
            true
        }
        tv_search.setOnClickListener {
            startSearchTask()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val labourUnion = mAdapter.data[position]
            // The id is passed as is and may be null here, unlike the join and exit paths.
            startActivity<LabourUnionDetailsActivity>("labourUnionId" to labourUnion.id)
        }
    }

    /**
     * 开始搜索任务
     */
    private fun startSearchTask() {
        // Searching is a plain reload; the text is picked up by getQuery during loadData.
        reload()
    }

    private fun getQuery(): String {
        val searchLayout = findViewById<LinearLayout>(R.id.search_layout)
        // The query is sent only while the search bar is visible; in the joined view it is hidden,
        // so an empty query is sent.
        return if (searchLayout.visibility == View.VISIBLE) {
            val etSearch = findViewById<EditText>(R.id.et_search)
            etSearch.text.toString().trim()
        } else {
            ""
        }

    }

    private fun loadData() {
        // The page size of 20 must match the end-of-list check in the success handler.
        val guildList = SweetApp.instance.apis.getGuildList(page, 20, getQuery())
        request(guildList, SimpleSubscriber<LabourUnionModel>().apply {
            callback {
                // Page 1 came from a refresh or a search, and later pages came from load-more, so
                // this stops whichever indicator is running.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }
            // A failed later page is asked for again on the next load-more.
            failure { _, _, _ -> if (page > 1) page-- }
            success { _, model ->
                var labourUnionList: MutableList<LabourUnion>? = null
                // A null model leaves the list null, so the size check below treats it as 0 rows
                // and ends load-more.
                if (model != null) {
                    if (model.isJoin == 1) {
                        // When the user has joined, yesJoin and its list must be present;
                        // otherwise this throws. The joined view then shows the current guild
                        // first (at the head of page 1 only) and hides the search bar.
                        labourUnionList = model.yesJoin?.list!!
                        mAdapter.setJoin(true)
                        // The current guild is added only when page is 1, so later pages do not
                        // repeat it.
                        model.yesJoin?.nowGuild?.takeIf { page == 1 }?.apply {
                            this.isAdd = true
                            this.nowState = model.yesJoin?.nowState
                            labourUnionList?.add(0, this)
                        }
                        // addData appends, so each page adds to the rows already shown; reload
                        // clears them first.
                        mAdapter.addData(labourUnionList!!)
                        mine_labour.visibility = View.VISIBLE
                        search_layout.visibility = View.GONE
                    } else {
                        labourUnionList = model.noJoin?.list
                        // The adapter is told whether an application is already pending, according
                        // to noJoin.isAdd being 1.
                        mAdapter.setHasAdd(model.noJoin?.isAdd == 1)
                        mAdapter.setJoin(false)
                        // Throws if noJoin or its list is missing.
                        mAdapter.addData(labourUnionList!!)
                        mine_labour.visibility = View.GONE
                        search_layout.visibility = View.VISIBLE
                    }
                }
                // Each page asks for 20 rows, so a shorter list means the end. When joined, the
                // current guild was inserted into the first page's list, so 19 rows plus that
                // guild count as a full page.
                if ((labourUnionList?.size ?: 0) < 20) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_labour_union
    }

    /**
     * Shared by reload, loadMore and loadData. Its value when a response arrives decides which
     * indicator stops and whether the current guild is inserted.
     */
    private var page = 1


    internal fun reload() {
        page = 1
        // The rows are cleared before loading because addData appends. Notifying right away
        // empties the list while the request is in flight.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        loadData()
    }

    private fun loadMore() {
        // The page is raised before the request is sent; if it fails, loadData lowers it again.
        // For example, if page 2 fails, the counter goes back to 1.
        page++
        loadData()
    }
}
