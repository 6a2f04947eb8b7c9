/*
 * Runs server-pushed commands given as one string of ";"-separated entries, each
 * "type,version[,arg1[,arg2]]". dispatch moves the work to the fixed pool, where a static flag
 * lets one batch run at a time. processCommands passes each entry to CmdInfo.parse with the list
 * built so far, so an entry can drop or displace earlier ones. It then checks the stored version
 * and local-DNS flag, orders what is left, runs it for the URL's host and saves the highest
 * version and the flag.
 */
package okhttp3.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.StringUtils;
import okhttp3.httpdns.utils.ThreadPoolUtil;
import okhttp3.internal.NamedRunnable;

class GslbCmd {

    /**
     * A task that finds this set returns at once, so a batch arriving while another runs is
     * dropped, not queued.
     */
    private static boolean running = false;

    static void dispatch(final Context context, final HttpUrl url, String cmd, final IConfig config) {

        // split drops trailing empty strings, so only input made solely of ";" such as ";;" gives
        // zero entries; an empty string gives one empty entry, which parse rejects.
        final String[] cmds = cmd.split(";");
        if (cmds.length == 0) {
            return;
        }

        ThreadPoolUtil.executeOnFixedPool(new NamedRunnable("handleGslbCommand") {

            @Override
            protected void execute() {

                // Testing and setting under the class lock keeps two pool threads from both
                // starting a batch.
                synchronized (GslbCmd.class) {
                    if (running) {
                        return;
                    }
                    running = true;
                }

                processCommands(context, url, cmds, config);

                running = false;
            }
        });
    }

    private static void processCommands(Context context, HttpUrl url, String[] cmds, IConfig config) {

        long lastGslbVer = config.getLong("gslb_cmd_ver", 0L);
        List<CmdInfo> cmdInfos = new ArrayList<>();
        long newGslbVer = 0;

        boolean forceLocalDns = false;
        boolean isCmdLocalDns = false;
        // The last kept type 2 or 6 entry decides the two flags. Example: "2,5;6,7" keeps the 2,
        // then the 6 removes it and is added, leaving forceLocalDns true and isCmdLocalDns false.
        for (String exp : cmds) {

            ParseResult pr = CmdInfo.parse(exp, cmdInfos, lastGslbVer);
            if (pr == null) {
                continue;
            }

            if (pr.version > newGslbVer) {
                newGslbVer = pr.version;
            }

            if (pr.cmdInfo != null) {
                cmdInfos.add(pr.cmdInfo);

                if (pr.cmdInfo.type == 2) {
                    forceLocalDns = false;
                    isCmdLocalDns = true;
                } else if (pr.cmdInfo.type == 6) {
                    forceLocalDns = true;
                    isCmdLocalDns = false;
                }
            }
        }

        if (cmdInfos.isEmpty()) {
            return;
        }

        boolean saveForceLocalDns = config.getBoolean("gslb_force_local_dns", false);

        LogUtil.logDebug("GslbCmd", "handleGslbCommand url:%s, gslbVer:%d, lastGslbVer:%d",
                url.toString(), newGslbVer, lastGslbVer);

        if(lastGslbVer >= newGslbVer) {
            LogUtil.logDebug("GslbCmd", "handleGslbCommand ignore by same ver");
            return;
        }

        // After a type 2 batch has stored the flag, a batch is ignored, with its version unsaved,
        // unless a type 6 entry set forceLocalDns.
        if(saveForceLocalDns && !forceLocalDns) {
            LogUtil.logInfo("GslbCmd", "handleGslbCommand ignore by force local dns");
            return;
        }

        // A type 2 batch runs no entries; only the flag stored below changes.
        if(isCmdLocalDns) {
            LogUtil.logInfo("GslbCmd", "handleGslbCommand do cmd:2");
        } else {
            // Looks only at the left type: 3 is greater than anything, 5 less than anything, 1 and
            // 4 less than all but 5, and 2 and 6 equal.
            Collections.sort(cmdInfos, new Comparator<CmdInfo>() {
                @Override
                public int compare(CmdInfo l, CmdInfo r) {

                    switch (l.type) {
                        case 3:
                            return 1;
                        case 1:
                        case 4:
                            if (r.type == 5) {
                                return 1;
                            } else {
                                return -1;
                            }
                        case 5:
                            return -1;
                    }

                    return 0;
                }
            });

            for (CmdInfo exp : cmdInfos) {
                LogUtil.logInfo("GslbCmd", "handleGslbCommand do cmd:%d, ver:%d, arg1:%s, arg2:%s",
                        exp.type, exp.version, exp.arg1, exp.arg2);
                switch (exp.type) {
                    case 1:
                        OppoSet.requestOppoSet(context, url.host(), true, true);
                        break;
                    case 3: // 刷新A记录
                        DnsManager.getInstance().refreshHost(url.host(), true);
                        break;
                    case 4:
                        OppoSet.directOppoSet(context, url.host(), exp.arg1,
                                StringUtils.toInt(exp.arg2), true);
                        break;
                    case 5: // 刷新DN
                        DnList.requestDnList(context, true, true);
                        break;
                }
            }
        }

        // Saving the version makes entries at or below it stale next time; storing isCmdLocalDns
        // means a type 6 batch clears the flag.
        config.edit().putBoolean("gslb_force_local_dns", isCmdLocalDns)
                .putLong("gslb_cmd_ver", newGslbVer).apply();
    }

    private static class CmdInfo {

        final int type;
        final long version;
        final String arg1, arg2;

        CmdInfo(int type, long version, String arg1, String arg2) {
            this.type = type;
            this.version = version;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        /**
         * Null for an empty entry, one with fewer than two fields or a type outside 1 to 6;
         * otherwise a result with the version, holding a command only if it is newer than
         * lastGslbVer and not overruled by oldInfos, which this may shrink.
         */
        static ParseResult parse(String exp, List<CmdInfo> oldInfos, long lastGslbVer) {

            if (StringUtils.isEmpty(exp)) {
                return null;
            }

            String[] parts = exp.split(",");
            if (parts.length < 2) {
                return null;
            }

            int type = StringUtils.toInt(parts[0]);
            if (type < 1 || type > 6) {
                return null;
            }

            long version = StringUtils.toLong(parts[1]);
            ParseResult pr = new ParseResult(version);
            if (version <= lastGslbVer) {
                return pr;
            }

            String arg1 = parts.length >= 3 ? parts[2] : null;
            String arg2 = parts.length >= 4 ? parts[3] : null;

            // the first related entry decides; a removal ends the scan
            boolean skipFlag = false;
            // Every removal is followed by break, so the for-each iterator never advances past a
            // change and throws no ConcurrentModificationException.
            for (CmdInfo exist: oldInfos) {

                // A newer entry of the same type removes the older one; an older or equal one is
                // added anyway, so "1,5;1,3" keeps both.
                if (type == exist.type) {
                    if (version > exist.version) {
                        oldInfos.remove(exist);
                    }
                    break;
                }

                // The 6 is dropped only if it is older than the 2, so a tie lets it replace the 2.
                if (type == 6) {
                    if (exist.type == 2) {
                        if (version < exist.version) {
                            skipFlag = true;
                            break;
                        }

                        oldInfos.remove(exist);
                        break;
                    }

                } else if (type == 2) {
                    // The 2 is dropped when the 6 is older than it, and otherwise it replaces the
                    // 6.
                    if (exist.type == 6) {
                        if (exist.version < version) {
                            skipFlag = true;
                            break;
                        }

                        oldInfos.remove(exist);
                        break;
                    }

                } else if (type == 3) {
                    // A queued 1 or 4 suppresses a 3, while a new 1 or 4 removes a queued 3.
                    if (exist.type == 1 || exist.type == 4) {
                        skipFlag = true;
                        break;
                    }

                } else if (type == 1) {
                    if (exist.type == 3) {
                        oldInfos.remove(exist);
                        break;

                    } else if (exist.type == 4) {
                        // A 1 is dropped if the 4 is at least as new; a 4 is dropped only if the 1
                        // is strictly newer, so ties favour the 4.
                        if (exist.version >= version) {
                            skipFlag = true;
                            break;
                        }

                        oldInfos.remove(exist);
                        break;
                    }

                } else if (type == 4) {
                    // Checked inside the scan, a type 4 needs a nonempty arg1 and an arg2 above
                    // zero.
                    if (StringUtils.isEmpty(arg1) || StringUtils.toInt(arg2) <= 0) {
                        skipFlag = true;
                        break;
                    }

                    if (exist.type == 3) {
                        oldInfos.remove(exist);
                        break;

                    } else if (exist.type == 1) {
                        if (exist.version > version) {
                            skipFlag = true;
                            break;
                        }

                        oldInfos.remove(exist);
                        break;
                    }
                }
            }

            if (skipFlag) {
                pr.cmdInfo = null;
            } else {
                pr.cmdInfo = new CmdInfo(type, version, arg1, arg2);
            }

            return pr;
        }
    }

    private static class ParseResult {

        final long version;
        CmdInfo cmdInfo;

        private ParseResult(long version) {
            this.version = version;
        }
    }
}
