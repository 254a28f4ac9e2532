/*
 * Listener for player-versus-player hits where the attacker's data is flagged as hacking. The
 * listener hits that attacker with a new damage event of the same amount and reduces the victim's
 * damage to zero. Attackers with no loaded data, and all other damage, pass through unchanged.
 */
package cn.minenia.api;

import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.nukkit.Player;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.entity.EntityDamageByEntityEvent;
import cn.nukkit.event.entity.EntityDamageEvent;

public class GbFuckHackclient implements Listener, GbApi {

    @EventHandler
    void onHackDamage(EntityDamageEvent event) {
        // Only entity-caused damage with a player on both sides reaches the hack check.
        if (event instanceof EntityDamageByEntityEvent damageEv) {
            if (event.getEntity() instanceof Player victim) {
                if (damageEv.getDamager() instanceof Player attacker) {
                    DataPlayerPojo attackerPd = MAIN.getPlayerData(attacker.getName());
                    if (attackerPd != null) {
                        if (attackerPd.isHack) {
                            // The attacker takes the original amount as plain damage, which this
                            // listener does not catch again. The victim's hit is zeroed, not cancelled.
                            EntityDamageEvent hackDamage = new EntityDamageEvent(attacker, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damageEv.getDamage());
                            attacker.attack(hackDamage);
                            damageEv.setDamage(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a repeating task every 20 ticks that reads the named player's data on each run and
     * returns early when none is loaded.
     */
    public void onUpdate(String playerName) {
        MAIN.getServer().getScheduler().scheduleRepeatingTask(() -> {
            DataPlayerPojo pd = MAIN.getPlayerData(playerName);
            if (pd == null) {
                return;
            }
        }, 20);
    }
}
