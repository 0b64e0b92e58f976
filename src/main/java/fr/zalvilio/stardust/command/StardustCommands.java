/*
 * Registers the /stardust command tree through Fabric's command registration event and sends each
 * subcommand to a small handler. Handlers that act for a player (begin, point, finish, sync,
 * orient) get the caller with getPlayerOrException and delegate to StardustServerSky. The listing
 * handlers (list, proposals, nodes) read StardustSavedData for the server directly and print chat
 * lines. Reset and redistribute need gamemaster permission and act only through their "confirm"
 * literal; the bare literal only prints an explanation.
 */
package fr.zalvilio.stardust.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDirectionMarker;
import fr.zalvilio.stardust.sky.StardustNode;
import fr.zalvilio.stardust.sky.StardustServerSky;
import fr.zalvilio.stardust.world.StardustSavedData;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class StardustCommands {
    private StardustCommands() {
    }

    /**
     * The tree is built inside the event callback, so it is added to whichever dispatcher fires
     * the event rather than when register itself runs.
     */
    public static void register() {
        // "node" accepts only integers of 1 or more, and its suggestions are every node id in
        // saved data. "name" is a greedy string, so finish takes the rest of the line including
        // spaces. "label" is a single word. The four direction suggestions are only hints, and any
        // word is passed on. The requires filters on reset and redistribute hide the whole branch,
        // confirm included, from sources without gamemaster permission.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(literal("stardust")
                .executes(context -> status(context.getSource()))
                .then(literal("begin")
                    .executes(context -> begin(context.getSource())))
                .then(literal("point")
                    .then(argument("node", IntegerArgumentType.integer(1))
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(nodeIds(context.getSource()), builder))
                        .executes(context -> point(context.getSource(), IntegerArgumentType.getInteger(context, "node")))))
                .then(literal("finish")
                    .then(argument("name", StringArgumentType.greedyString())
                        .executes(context -> finish(context.getSource(), StringArgumentType.getString(context, "name")))))
                .then(literal("list")
                    .executes(context -> list(context.getSource())))
                .then(literal("proposals")
                    .executes(context -> proposals(context.getSource())))
                .then(literal("nodes")
                    .executes(context -> nodes(context.getSource())))
                .then(literal("sync")
                    .executes(context -> sync(context.getSource())))
                .then(literal("reset")
                    .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                    .executes(context -> resetHelp(context.getSource()))
                    .then(literal("confirm")
                        .executes(context -> reset(context.getSource()))))
                .then(literal("redistribute")
                    .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                    .executes(context -> redistributeHelp(context.getSource()))
                    .then(literal("confirm")
                        .executes(context -> redistribute(context.getSource()))))
                .then(literal("orient")
                    .then(argument("label", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(List.of("north", "south", "east", "west"), builder))
                        .executes(context -> orient(context.getSource(), StringArgumentType.getString(context, "label")))))
            ));
    }

    /**
     * Sends one summary line built from the counts in StardustServerSky.status. The false flag
     * keeps the message out of the admin broadcast; only reset and redistribute pass true.
     */
    private static int status(CommandSourceStack source) {
        StardustServerSky.Status status = StardustServerSky.status(source.getServer());
        source.sendSuccess(() -> Component.literal("Stardust: " + status.nodes() + " etoiles, "
            + status.constellations() + " constellations, "
            + status.proposals() + " propositions, "
            + status.drafts() + " dessins actifs, "
            + status.markers() + " reperes."), false);
        return 1;
    }

    /**
     * getPlayerOrException throws a CommandSyntaxException when the source is not a player, such
     * as the server console, so none of the player-bound subcommands run from there.
     */
    private static int begin(CommandSourceStack source) throws CommandSyntaxException {
        StardustServerSky.begin(source.getPlayerOrException());
        return 1;
    }

    /**
     * Returns 0 when the sky service refuses the point, so the command reports a result count of
     * zero instead of success.
     */
    private static int point(CommandSourceStack source, int nodeId) throws CommandSyntaxException {
        return StardustServerSky.addPointFromCommand(source.getPlayerOrException(), nodeId) ? 1 : 0;
    }

    private static int finish(CommandSourceStack source, String name) throws CommandSyntaxException {
        return StardustServerSky.finish(source.getPlayerOrException(), name) ? 1 : 0;
    }

    private static int list(CommandSourceStack source) {
        List<StardustConstellation> constellations = StardustSavedData.get(source.getServer()).constellations();
        if (constellations.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Stardust: aucune constellation gravee."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Stardust constellations:"), false);
        // Only the last 12 constellations are shown. With 20 saved, 8 are skipped and entries 9 to
        // 20 print. With 5 saved, max(0, -7) skips none.
        constellations.stream()
            .skip(Math.max(0, constellations.size() - 12))
            .forEach(constellation -> source.sendSuccess(() -> Component.literal(
                "- " + constellation.name()
                    + " par " + constellation.owner()
                    + " (" + constellation.nodeIds().size() + " etoiles, " + constellation.xpSpent() + " XP)"
            ), false));
        return 1;
    }

    private static int proposals(CommandSourceStack source) {
        List<StardustConstellationProposal> proposals = StardustSavedData.get(source.getServer()).proposals();
        if (proposals.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Stardust: aucune proposition ouverte."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Stardust propositions:"), false);
        // The current time is in epoch seconds, and resolvesAtRealtime is subtracted from it, so
        // the two share that unit. For example, 150 s left prints 2 min after integer division. A
        // deadline already passed clamps to 0 min.
        long now = System.currentTimeMillis() / 1_000L;
        proposals.stream()
            .skip(Math.max(0, proposals.size() - 12))
            .forEach(proposal -> source.sendSuccess(() -> Component.literal(
                "- " + proposal.name()
                    + " par " + proposal.proposer()
                    + " (" + proposal.supporters().size() + " soutien(s), "
                    + proposal.contesters().size() + " contestation(s), "
                    + Math.max(0L, proposal.resolvesAtRealtime() - now) / 60L + " min)"
            ), false));
        return 1;
    }

    private static int nodes(CommandSourceStack source) {
        List<StardustNode> nodes = StardustSavedData.get(source.getServer()).nodes();
        if (nodes.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Stardust: aucun noeud d'achievement revele."), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal("Stardust etoiles revelees:"), false);
        // Unlike list, this shows the first 16 entries and then a remainder count. For example, 20
        // nodes give 16 lines plus "... 4 autres."
        nodes.stream().limit(16).forEach(node -> source.sendSuccess(() -> Component.literal(
            "- " + node.id()
                + " " + shortName(node.source())
                + " par " + node.discoverer()
        ), false));
        if (nodes.size() > 16) {
            source.sendSuccess(() -> Component.literal("... " + (nodes.size() - 16) + " autres."), false);
        }
        return 1;
    }

    private static int sync(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        StardustServerSky.sync(player);
        // Confirms to the player as a system message rather than through sendSuccess.
        player.sendSystemMessage(Component.literal("Stardust: ciel synchronise."));
        return 1;
    }

    /**
     * Only explains what confirm would erase; nothing is changed until "/stardust reset confirm"
     * runs.
     */
    private static int resetHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(
            "Stardust: utilise /stardust reset confirm pour effacer constellations, propositions, archives, reperes et dessins en cours. "
                + "Les etoiles de la seed et d'achievements sont conservees."
        ), false);
        return 1;
    }

    private static int reset(CommandSourceStack source) {
        StardustServerSky.ResetResult result = StardustServerSky.reset(source.getServer());
        source.sendSuccess(() -> Component.literal("Stardust: reset effectue ("
            + result.constellations() + " constellations, "
            + result.proposals() + " propositions, "
            + result.archivedConstellations() + " archives, "
            + result.markers() + " reperes, "
            + result.drafts() + " dessins actifs)."), true);
        return 1;
    }

    /**
     * Only explains the redistribution; it runs only with "confirm". The text warns that just the
     * players currently connected are taken into account.
     */
    private static int redistributeHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(
            "Stardust: utilise /stardust redistribute confirm quand tous les joueurs concernes sont connectes. "
                + "Les etoiles d'achievements seront reparties equitablement entre les joueurs connectes qui ont chaque achievement."
        ), false);
        return 1;
    }

    private static int redistribute(CommandSourceStack source) {
        StardustServerSky.RedistributeResult result = StardustServerSky.redistributeAdvancementStars(source.getServer());
        source.sendSuccess(() -> Component.literal("Stardust: redistribution terminee ("
            + result.players() + " joueur(s), "
            + result.sources() + " achievement(s) attribuable(s), "
            + result.added() + " nouvelle(s) etoile(s), "
            + result.reassigned() + " reattribuee(s), "
            + result.unchanged() + " inchangee(s), "
            + result.skipped() + " ignoree(s))."), true);
        return 1;
    }

    /**
     * The raw word is normalized by StardustDirectionMarker before the marker is set, so the sky
     * only ever receives the normalized form.
     */
    private static int orient(CommandSourceStack source, String label) throws CommandSyntaxException {
        StardustServerSky.markDirection(source.getPlayerOrException(), StardustDirectionMarker.normalizeLabel(label));
        return 1;
    }

    /**
     * Suggestion strings for the point argument: every node id in saved data, as decimal text.
     */
    private static List<String> nodeIds(CommandSourceStack source) {
        return StardustSavedData.get(source.getServer()).nodes().stream()
            .map(node -> Integer.toString(node.id()))
            .toList();
    }

    /**
     * Keeps the text after the last '/' or ':', whichever comes later. For example,
     * "minecraft:story/mine_stone" gives "mine_stone". With no separator, the index is -1 and the
     * string is returned unchanged. A trailing separator, as in "minecraft:", also returns the
     * whole string, because index + 1 equals the length.
     */
    private static String shortName(String source) {
        int slash = source.lastIndexOf('/');
        int colon = source.lastIndexOf(':');
        int index = Math.max(slash, colon);
        return index >= 0 && index + 1 < source.length() ? source.substring(index + 1) : source;
    }
}
