/*
 * Sets up the mod: the common config and the two menu types are registered on the mod event bus,
 * packets are registered at common setup, and this instance is subscribed to Forge's game event
 * bus for server, tick, command and login events. When the server has started, the keyword
 * blacklist is synced, the player market manager receives the server and the shop manager is
 * initialized. The shop tick, the save at shutdown and the login syncs all run against the manager
 * singletons that this start-up step prepares.
 */
package com.ellavia.xpshop;

import com.ellavia.xpshop.command.XPShopCommand;
import com.ellavia.xpshop.config.KeywordBlacklistSync;
import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.menu.ListItemMenu;
import com.ellavia.xpshop.menu.SellMenu;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.shop.ShopManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(XPShopMod.MOD_ID)
public class XPShopMod {

    public static final String MOD_ID = "xpshop";
    /**
     * Shared logger under the mod id; other classes such as CustomCategoryConfig log through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Menu types are only created once this register is attached to the mod bus in the
     * constructor.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MOD_ID);

    /**
     * The client builds its menu through SellMenu's buffer constructor, which ignores the buffer.
     */
    public static final RegistryObject<MenuType<SellMenu>> SELL_MENU =
            MENUS.register("sell_menu", () -> IForgeMenuType.create(SellMenu::new));

    public static final RegistryObject<MenuType<ListItemMenu>> LIST_ITEM_MENU =
            MENUS.register("list_item_menu", () -> IForgeMenuType.create(ListItemMenu::new));

    /**
     * The menus must be attached to the mod bus here, before registry events fire, or reading
     * SELL_MENU later would fail.
     */
    public XPShopMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, XPShopConfig.SPEC);
        MENUS.register(modBus);
        modBus.addListener(this::commonSetup);
        // Subscribes the non-static @SubscribeEvent methods below on the Forge game bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        NetworkHandler.register();
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The blacklist is synced before either manager starts, and the shop is initialized with
        // the same server the market receives.
        KeywordBlacklistSync.sync();
        PlayerMarketManager.getInstance().setServer(event.getServer());
        ShopManager.getInstance().initialize(event.getServer());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires at both START and END, so filtering on END runs the shop tick once
        // per server tick.
        if (event.phase == TickEvent.Phase.END) {
            ShopManager.getInstance().tick();
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Gives the shop manager a chance to save while the server is stopping.
        ShopManager.getInstance().saveOnShutdown();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        XPShopCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are synced; the shop data goes first, then the market login
        // handling.
        if (event.getEntity() instanceof ServerPlayer player) {
            ShopManager.getInstance().syncToPlayer(player);
            PlayerMarketManager.getInstance().onPlayerLogin(player);
        }
    }
}
