/*
 * Copies a named player's legacy FGameBase and ParticleSystem records into MineNia player data.
 * The constructor loads both YAML files only when transfer is enabled. startTransfer parses each
 * player's stored JSON entries and writes money, point, grade, exp, rank and particles into the
 * cached player data. The call reports whether cached data was found for the name.
 */
package cn.minenia.oldData;

import cn.minenia.MineNiaMain;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.entity.bean.ParticleBean;
import cn.minenia.entity.type.RankType;
import cn.nukkit.utils.Config;
import cn.nukkit.utils.ConfigSection;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>旧数据兼容</p>
 *
 */
public class TransferOldDataApi {

    /**
     * Both stay null when transfer is disabled, which makes startTransfer return false.
     */
    private ConfigSection fgbCs = null, parCs = null;

    /**
     * 数据储存构造
     *
     * @param transferEnabled 启用旧数据传输
     */
    public TransferOldDataApi(boolean transferEnabled) {
        // Either file missing stops construction with an exception, so an enabled instance always
        // has both sections.
        if (transferEnabled) {
            File f = new File(MineNiaMain.getInstance().getDataFolder(), "transfer/FGameBase/playerConfig.yml");
            if (!f.exists()) throw new NullPointerException("请将需要转移的playerConfig配置放到transfer/FGameBase目录下");
            this.fgbCs = new Config(f, Config.YAML).getRootSection();
            f = new File(MineNiaMain.getInstance().getDataFolder(), "transfer/ParticleSystem/config.yml");
            if (!f.exists()) throw new NullPointerException("请将需要转移的config配置放到transfer/ParticleSystem目录下");
            this.parCs = new Config(f, Config.YAML).getRootSection();
        }
    }


    public boolean startTransfer(String name) {
        if (fgbCs == null || parCs == null) return false;
        // An AtomicBoolean lets the lambda below record the result; ifPresent runs before the
        // return, so the value is already set.
        AtomicBoolean result = new AtomicBoolean(false);
        // "none" marks a missing key, which leaves the record null.
        String data = fgbCs.getString(name, "none");
        FGameBasePojo pojo = "none".equals(data) ? null : new Gson().fromJson(data, FGameBasePojo.class);

        data = parCs.getString(name, "none");
        ParticleSystemPojo particlePojo = "none".equals(data) ? null : new Gson().fromJson(data, ParticleSystemPojo.class);

        Optional.ofNullable(MineNiaMain.getInstance().getPlayerData(name))
                .ifPresent(pd -> {
                    if (pojo != null) {
                        // A grade below 2 counts as done with nothing copied, and the particles
                        // are skipped too.
                        if (pojo.getGrade() != null && pojo.getGrade() < 2) {
                            result.set(true);
                            return;
                        }
                        // The int casts truncate, so money 12.9 becomes 12.
                        pd.getVariables().put("money", (int) pojo.getMoney());
                        pd.getVariables().put("point", (int) pojo.getPoint());
                        pd.getVariables().put("grade", pojo.getGrade());
                        pd.getVariables().put("exp", pojo.getExp());
                        if (pojo.getVip() != null) {
                            // The VIP name is matched against each RankType's clean display name;
                            // with no match, ordinal 0 is used.
                            Integer id = Arrays.stream(RankType.values())
                                    .filter(rankType -> rankType.getCleanDisplayName().equals(pojo.getVip()))
                                    .map(Enum::ordinal)
                                    .findFirst().orElse(0);
                            GbPlayerDataApi.addRank(name, id, -1, false);
                        }
                        MineNiaMain.debugLog("已转移 " + name + " 数据！ FGameBase -> MineNia", true);
                    }
                    if (particlePojo != null) {
                        // Each legacy particle key becomes a new bean appended to the player's
                        // list, stamped with the current time.
                        particlePojo.getParticles().forEach(key -> {
                            ParticleBean bean = new ParticleBean(-1, key, System.currentTimeMillis(), -1L, false);
                            pd.getParticles().add(bean);
                        });
                        MineNiaMain.debugLog("已转移 " + name + " 数据！ ParticleSystem -> MineNia", true);
                    }
                    // Reached whenever player data exists, even if neither legacy record was
                    // found.
                    result.set(true);
                });
        // False means transfer is disabled or no cached data exists for the name.
        return result.get();
    }
}
