/*
 * Gives javacord-api working builder delegates only for the API login, embeds, permissions,
 * channel categories and voice channels, and throws UnsupportedOperationException for most other
 * builders and updaters, where javacord-core returns working ones.
 */
package stub;

import org.javacord.api.*;
import org.javacord.api.audio.internal.*;
import org.javacord.api.entity.channel.*;
import org.javacord.api.entity.channel.internal.*;
import org.javacord.api.entity.emoji.*;
import org.javacord.api.entity.emoji.internal.*;
import org.javacord.api.entity.message.*;
import org.javacord.api.entity.message.component.internal.*;
import org.javacord.api.entity.message.embed.internal.*;
import org.javacord.api.entity.message.internal.*;
import org.javacord.api.entity.message.mention.internal.*;
import org.javacord.api.entity.permission.*;
import org.javacord.api.entity.permission.internal.*;
import org.javacord.api.entity.server.*;
import org.javacord.api.entity.server.internal.*;
import org.javacord.api.entity.server.invite.internal.*;
import org.javacord.api.entity.sticker.internal.*;
import org.javacord.api.entity.webhook.*;
import org.javacord.api.entity.webhook.internal.*;
import org.javacord.api.interaction.internal.*;
import org.javacord.api.internal.*;
import org.javacord.api.util.exception.*;
import org.javacord.api.util.internal.DelegateFactoryDelegate;
import org.javacord.api.util.logging.internal.*;

/**
 * Stand-in for javacord-core's factory, named in META-INF/services: it hands javacord-api the
 * builders that the Discord stand-in answers. What nothing here calls is unsupported.
 */
public class DiscordFactory implements DelegateFactoryDelegate {
    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not in the Discord stand-in");
    }

    @Override
    public DiscordApiBuilderDelegate createDiscordApiBuilderDelegate() {
        return Discord.Builder.of(DiscordApiBuilderDelegate.class, set -> Discord.current.login((String) set.get("setToken")));
    }

    @Override
    public EmbedBuilderDelegate createEmbedBuilderDelegate() {
        return Discord.Builder.of(EmbedBuilderDelegate.class, null);
    }

    /**
     * Each method here that throws would return a builder or updater in javacord-core.
     */
    public AllowedMentionsBuilderDelegate createAllowedMentionsBuilderDelegate() { throw unsupported(); }
    public MessageBuilderBaseDelegate createMessageBuilderDelegate() { throw unsupported(); }
    public InteractionMessageBuilderDelegate createInteractionMessageBuilderDelegate() { throw unsupported(); }
    public WebhookMessageBuilderDelegate createWebhookMessageBuilderDelegate() { throw unsupported(); }

    @Override
    public PermissionsBuilderDelegate createPermissionsBuilderDelegate() {
        return Discord.Builder.of(PermissionsBuilderDelegate.class, set -> Discord.current.proxy(Permissions.class, new Discord.Perms(set)));
    }

    public PermissionsBuilderDelegate createPermissionsBuilderDelegate(Permissions permissions) { throw unsupported(); }

    @Override
    public ChannelCategoryBuilderDelegate createChannelCategoryBuilderDelegate(Server server) {
        // The server argument is ignored here, whereas javacord-core builds the category in the
        // given server.
        return Discord.Builder.of(ChannelCategoryBuilderDelegate.class, set -> Discord.current.create(ChannelCategory.class, set));
    }

    public ServerTextChannelBuilderDelegate createServerTextChannelBuilderDelegate(Server server) { throw unsupported(); }
    public ServerForumChannelBuilderDelegate createServerForumChannelBuilderDelegate(Server server) { throw unsupported(); }
    public ServerThreadChannelBuilderDelegate createServerThreadChannelBuilderDelegate( ServerTextChannel serverTextChannel) { throw unsupported(); }
    public ServerThreadChannelBuilderDelegate createServerThreadChannelBuilderDelegate(Message message) { throw unsupported(); }

    @Override
    public ServerVoiceChannelBuilderDelegate createServerVoiceChannelBuilderDelegate(Server server) {
        // Ignores the server too, unlike javacord-core.
        return Discord.Builder.of(ServerVoiceChannelBuilderDelegate.class, set -> Discord.current.create(ServerVoiceChannel.class, set));
    }

    public CustomEmojiBuilderDelegate createCustomEmojiBuilderDelegate(Server server) { throw unsupported(); }
    public WebhookBuilderDelegate createWebhookBuilderDelegate(TextableRegularServerChannel channel) { throw unsupported(); }
    public ServerBuilderDelegate createServerBuilderDelegate(DiscordApi api) { throw unsupported(); }
    public RoleBuilderDelegate createRoleBuilderDelegate(Server server) { throw unsupported(); }
    public InviteBuilderDelegate createInviteBuilderDelegate(ServerChannel channel) { throw unsupported(); }
    public AccountUpdaterDelegate createAccountUpdaterDelegate(DiscordApi api) { throw unsupported(); }
    public SlashCommandUpdaterDelegate createSlashCommandUpdaterDelegate(long commandId) { throw unsupported(); }
    public UserContextMenuUpdaterDelegate createUserContextMenuUpdaterDelegate(long commandId) { throw unsupported(); }
    public MessageContextMenuUpdaterDelegate createMessageContextMenuUpdaterDelegate(long commandId) { throw unsupported(); }
    public ServerChannelUpdaterDelegate createServerChannelUpdaterDelegate(ServerChannel channel) { throw unsupported(); }
    public RegularServerChannelUpdaterDelegate createRegularServerChannelUpdaterDelegate( RegularServerChannel channel) { throw unsupported(); }
    public ServerTextChannelUpdaterDelegate createServerTextChannelUpdaterDelegate(ServerTextChannel channel) { throw unsupported(); }
    public ServerForumChannelUpdaterDelegate createServerForumChannelUpdaterDelegate(ServerForumChannel channel) { throw unsupported(); }
    public ServerVoiceChannelUpdaterDelegate createServerVoiceChannelUpdaterDelegate(ServerVoiceChannel channel) { throw unsupported(); }
    public ServerThreadChannelUpdaterDelegate createServerThreadChannelUpdaterDelegate(ServerThreadChannel thread) { throw unsupported(); }
    public CustomEmojiUpdaterDelegate createCustomEmojiUpdaterDelegate(KnownCustomEmoji emoji) { throw unsupported(); }
    public RoleUpdaterDelegate createRoleUpdaterDelegate(Role role) { throw unsupported(); }
    public ServerUpdaterDelegate createServerUpdaterDelegate(Server server) { throw unsupported(); }
    public WebhookUpdaterDelegate createWebhookUpdaterDelegate(Webhook webhook) { throw unsupported(); }
    public AudioSourceBaseDelegate createAudioSourceBaseDelegate(DiscordApi api) { throw unsupported(); }

    @Override
    public ExceptionLoggerDelegate createExceptionLoggerDelegate() {
        // Returns null, where javacord-core supplies a working delegate.
        return null;
    }

    @Override
    public DiscordExceptionValidator createDiscordExceptionValidator() {
        // Null as well, where javacord-core returns a validator.
        return null;
    }

    public SlashCommandBuilderDelegate createSlashCommandBuilderDelegate() { throw unsupported(); }
    public UserContextMenuBuilderDelegate createUserContextMenuBuilderDelegate() { throw unsupported(); }
    public MessageContextMenuBuilderDelegate createMessageContextMenuBuilderDelegate() { throw unsupported(); }
    public SlashCommandOptionBuilderDelegate createSlashCommandOptionBuilderDelegate() { throw unsupported(); }
    public SlashCommandOptionChoiceBuilderDelegate createSlashCommandOptionChoiceBuilderDelegate() { throw unsupported(); }
    public ActionRowBuilderDelegate createActionRowBuilderDelegate() { throw unsupported(); }
    public ButtonBuilderDelegate createButtonBuilderDelegate() { throw unsupported(); }
    public TextInputBuilderDelegate createTextInputBuilderDelegate() { throw unsupported(); }
    public SelectMenuBuilderDelegate createSelectMenuBuilderDelegate() { throw unsupported(); }
    public SelectMenuOptionBuilderDelegate createSelectMenuOptionBuilderDelegate() { throw unsupported(); }
    public StickerBuilderDelegate createStickerBuilderDelegate(Server server) { throw unsupported(); }
    public StickerUpdaterDelegate createStickerUpdaterDelegate(Server server, long id) { throw unsupported(); }
}
