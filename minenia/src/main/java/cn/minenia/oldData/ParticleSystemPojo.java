/*
 * The only field is the list of particle names read from that data.
 */
package cn.minenia.oldData;

import lombok.Data;

import java.util.List;

/**
 * <p>旧数据兼容 (ParticleSystem 玩家数据)</p>
 */
@Data
public class ParticleSystemPojo {

    private List<String> particles;
}
