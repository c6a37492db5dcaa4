/*
 * The app's own web pages (index_*.html, index_statistics_main.html), loaded in Cordova with the session's values
 * in the query (code, dbid, accessUrl, module, activityId, ...). Per module a table of figures fetched from the CRM
 * server with the session's code; a row's tap hands the app's bridge (CustomPlugin) the action and arguments that
 * open its records. The feedback module posts its text to the server. Given a clientID (dbid.userId.appId, as
 * AuthzAppActivity opens the start page), the page goes on to that authorised app's address with the clientID.
 */
(function () {
    var query = {};
    location.search.substring(1).split('&').forEach(function (pair) {
        var i = pair.indexOf('=');
        if (i > 0) {
            query[pair.substring(0, i)] = decodeURIComponent(pair.substring(i + 1).replace(/\+/g, ' '));
        }
    });

    // the start page of an authorised app comes without accessUrl: the app's CRM server (server_base_url)
    query.accessUrl = query.accessUrl || 'http://127.0.0.1:8686';

    function post(action, params, done) {
        var xhr = new XMLHttpRequest();
        xhr.open('POST', query.accessUrl + '/' + action);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.setRequestHeader('code', query.code);
        xhr.setRequestHeader('dbid', query.dbid);
        xhr.onload = function () {
            var answer = JSON.parse(xhr.responseText);
            if (answer.resultCode !== 200) {
                show('<p class="error">' + (answer.errorMsg || '加载失败') + '</p>');
            } else {
                done(answer.data);
            }
        };
        xhr.onerror = function () {
            show('<p class="error">网络不可用</p>');
        };
        xhr.send(Object.keys(params).map(function (k) {
            return k + '=' + encodeURIComponent(params[k]);
        }).join('&'));
    }

    function show(html) {
        document.getElementById('content').innerHTML = html;
    }

    function bridge(action, args) {
        cordova.exec(null, null, 'CustomPlugin', action, [args]);
    }

    function sum(list, field) {
        return list.reduce(function (n, o) { return n + Number(o[field] || 0); }, 0);
    }

    /** A market activity's records counted per state: each row opens the records of its state. */
    function groups(items, label, state, action) {
        var rows = [];
        items.forEach(function (o) {
            var row = rows.filter(function (r) { return r[0] === o[label]; })[0];
            if (!row) {
                row = [o[label], 0, action, {topBarName: o[label], activityId: query.activityId, status: String(o[state])}];
                rows.push(row);
            }
            row[1]++;
        });
        return rows;
    }

    /** Each report: its title, the server action and parameters of its figures, and its rows [label, figure, bridge action, arguments]. */
    var reports = {
        activeRecord: {
            title: '活动记录统计', action: 'action_get_count_info', params: {},
            rows: function (types) {
                return types.map(function (t) {
                    return [t.itemTypeName, sum(t.countInfo, 'count'), 'countAnalysis',
                        {topBarName: t.itemTypeName, itemTypeIds: String(t.itemTypeId)}];
                });
            }
        },
        sales: {
            title: '销售统计', action: 'action_oppo_list', params: {curpage: 1},
            rows: function (page) {
                return [['商机', page.totalCount, 'salesAnalysis', {topBarName: '商机'}]];
            }
        },
        contract: {
            title: '合同统计', action: 'action_contract_list', params: {curpage: 1},
            rows: function (page) {
                return [['合同', page.totalCount, 'contractAmountAnalysis', {topBarName: '合同'}]];
            }
        },
        actTrail: {
            title: '线索分析', action: 'action_market_act_list_trail', params: {id: query.activityId, curpage: 1, visitorType: 2},
            rows: function (page) {
                return groups(page.items, 'statusName', 'status', 'actTrailAnalysis');
            }
        },
        actApply: {
            title: '报名分析', action: 'getSignlist', params: {activityId: query.activityId, curpage: 1, search: 0},
            rows: function (page) {
                return groups(page.items, 'statusVal', 'status', 'actApplyAnalysis');
            }
        }
    };

    function feedback() {
        show('<textarea id="text" placeholder="请输入您的意见和建议"></textarea><button id="send">提交</button>');
        document.getElementById('send').onclick = function () {
            var text = document.getElementById('text').value.trim();
            if (!text) {
                show('<p class="error">请输入反馈内容</p>' + document.getElementById('content').innerHTML);
                return;
            }
            post('action_feedback_save', {content: text, version: query.version || ''}, function () {
                show('<p>感谢您的反馈</p>');
            });
        };
    }

    /** The authorised app's address, as the server's list of the company's authorised apps gives it. */
    function authorisedApp() {
        post('act_auth_app', {clientID: query.clientID}, function (app) {
            location.replace(app.redirectURL + '?clientID=' + encodeURIComponent(query.clientID));
        });
    }

    function report(r) {
        document.getElementById('title').textContent = r.title;
        post(r.action, r.params, function (data) {
            var rows = r.rows(data);
            if (!rows.length) {
                show('<p>没有符合条件的数据</p>');
                return;
            }
            var table = document.createElement('table');
            rows.forEach(function (row) {
                var tr = table.insertRow();
                tr.insertCell().textContent = row[0];
                tr.insertCell().textContent = row[1];
                tr.onclick = function () { bridge(row[2], row[3]); };
            });
            show('');
            document.getElementById('content').appendChild(table);
        });
    }

    document.addEventListener('deviceready', function () {
        if (query.module === 'feedback') {
            document.getElementById('title').textContent = '意见反馈';
            feedback();
        } else if (reports[query.module]) {
            report(reports[query.module]);
        } else if (query.clientID) {
            authorisedApp();
        } else {
            show('<p class="error">没有这个报表</p>');
        }
    });
    document.getElementById('back').onclick = function () { bridge('customPlugin', {}); };
})();
