/*
 * Stand-in for the game's server logic: the cloud functions the app calls, written for this
 * machine's parse-server. It is not the game's own server; each function computes its answer from
 * the stored data, with the params and result keys read off the app's callers.
 *
 * Data classes (load them through the REST API with the master key):
 *   Challenge       challengeName, challengeActive ("Y"/"N"), challengeCutoff, challengeStartDate,
 *                   challengeEndDate (Dates)
 *   Match           challengeId, matchNumber, homeTeamNameShort, visitingTeamNameShort
 *   Player          playerName, playingRole (Batsman, Bowler, Allrounder, Wicketkeeper),
 *                   salary (whole number), playerTeamShort
 *   PlayerScore     playerId, match (Pointer to Match), battingBalls, battingRuns, battingFours,
 *                   battingSixers, bowlingOvers, bowlingMaidens, bowlingRuns, bowlingWickets,
 *                   fieldingCatches, fieldingRunOuts, fieldindStumps, isMom ("Y"/"N"), totalPoints
 *   Group           groupName, groupAdminUserObjectId, groupIcon (File)
 *   GroupMembers    memberUserObjectId, groupObjectId
 *   GroupChallenge  challengeId, groupName, isPublic (Boolean), groupId (a gang's entry only),
 *                   groupChallengeBet, groupChallengeTotal (entrants allowed),
 *                   groupChallengePayout (text)
 *   UserSelection   groupChallengeId, userId, playerIds, playerNames, playerSalaries (one entry a
 *                   slot, in SLOT_ROLES order): one row an entrant
 *   Friends         userId, friendId (usernames), handShakeFlag ("N" asked, "Y" friends)
 *   UpdateFrequencyCounter  UpdateType ("PublicGroupChallenge", "UserPoints"), count
 *   Email, Push     what sendEmail and sendPush were given, with the sender's id
 */

const master = { useMasterKey: true };

// A lineup's slots. An empty slot has its role as name, salary 0 and id "".
const SLOT_ROLES = ['Batsman', 'Batsman', 'Bowler', 'Bowler', 'All Rounder', 'All Rounder', 'Wicket Keeper', 'Flex'];

function signedIn(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Please sign in first.');
  }
  return request.user;
}

function findAll(className, constraints) {
  const query = new Parse.Query(className);
  constraints(query);
  return query.limit(10000).find(master);
}

function getById(className, objectId) {
  return new Parse.Query(className).get(objectId, master);
}

async function bumpCounter(updateType) {
  const counter = (await new Parse.Query('UpdateFrequencyCounter').equalTo('UpdateType', updateType).first(master))
    || new Parse.Object('UpdateFrequencyCounter', { UpdateType: updateType });
  counter.increment('count');
  await counter.save(null, master);
}

function emptyLineup(groupChallengeId, userId) {
  return new Parse.Object('UserSelection', {
    groupChallengeId,
    userId,
    playerIds: SLOT_ROLES.map(() => ''),
    playerNames: SLOT_ROLES.slice(),
    playerSalaries: SLOT_ROLES.map(() => 0),
  });
}

function entrants(groupChallengeId) {
  return findAll('UserSelection', q => q.equalTo('groupChallengeId', groupChallengeId));
}

// Each player's total points over the challenge's matches, by player id.
async function pointsByPlayer(challengeId) {
  const matches = await findAll('Match', q => q.equalTo('challengeId', challengeId));
  const scores = await findAll('PlayerScore', q => q.containedIn('match', matches));
  const points = {};
  for (const score of scores) {
    points[score.get('playerId')] = (points[score.get('playerId')] || 0) + score.get('totalPoints');
  }
  return points;
}

// A pick's points; a Flex pick counts twice.
function slotPoints(selection, slot, points) {
  const playerId = selection.get('playerIds')[slot];
  return (playerId ? points[playerId] || 0 : 0) * (SLOT_ROLES[slot] === 'Flex' ? 2 : 1);
}

function memberPoints(selection, points) {
  return SLOT_ROLES.reduce((sum, role, slot) => sum + slotPoints(selection, slot, points), 0);
}

async function usernames(userIds) {
  const users = await findAll(Parse.User, q => q.containedIn('objectId', userIds));
  return Object.fromEntries(users.map(user => [user.id, user.get('username')]));
}

// The user's ended group challenges, or his gang entries still running, with the gang's name and count.
async function userGroupChallenges(user, ended) {
  const rows = [];
  for (const selection of await findAll('UserSelection', q => q.equalTo('userId', user.id))) {
    const groupChallenge = await getById('GroupChallenge', selection.get('groupChallengeId'));
    const challenge = await getById('Challenge', groupChallenge.get('challengeId'));
    if ((challenge.get('challengeEndDate') < new Date()) !== ended || (!ended && groupChallenge.get('isPublic'))) {
      continue;
    }
    rows.push({
      challengeId: challenge.id,
      challengeName: challenge.get('challengeName'),
      groupChallengeId: groupChallenge.id,
      challengeStartDate: challenge.get('challengeStartDate'),
      challengeEndDate: challenge.get('challengeEndDate'),
      groupName: groupChallenge.get('groupName'),
      groupChallengeCount: (await entrants(groupChallenge.id)).length,
    });
  }
  return rows;
}

function userGroups(user) {
  return findAll('GroupMembers', q => q.equalTo('memberUserObjectId', user.id))
    .then(memberships => findAll('Group', q => q.containedIn('objectId', memberships.map(m => m.get('groupObjectId')))));
}

async function setMembers(group, memberIds) {
  await Parse.Object.destroyAll(await findAll('GroupMembers', q => q.equalTo('groupObjectId', group.id)), master);
  await Parse.Object.saveAll(memberIds.map(memberId =>
    new Parse.Object('GroupMembers', { memberUserObjectId: memberId, groupObjectId: group.id })), master);
}

Parse.Cloud.define('sendEmail', async request => {
  const { from, to, subject, text } = request.params;
  await new Parse.Object('Email', { from, to, subject, text, sender: signedIn(request).id }).save(null, master);
  return 'Email sent';
});

Parse.Cloud.define('sendPush', async request => {
  const { usernames: recipients, message } = request.params;
  await new Parse.Object('Push', { usernames: recipients, message, sender: signedIn(request).id }).save(null, master);
  return 'Push sent';
});

Parse.Cloud.define('getChallenges', async request => {
  const challenges = await findAll('Challenge', q => q.equalTo('challengeActive', request.params.activeFlag).ascending('challengeStartDate'));
  const rows = [];
  for (const challenge of challenges) {
    const games = await new Parse.Query('Match').equalTo('challengeId', challenge.id).count(master);
    rows.push({
      objectId: challenge.id,
      challengeName: challenge.get('challengeName'),
      challengeGames: games,
      challengeStartDate: challenge.get('challengeStartDate'),
      challengeEndDate: challenge.get('challengeEndDate'),
    });
  }
  return rows;
});

Parse.Cloud.define('getGroupsForChallenge', async request => {
  const rows = [];
  for (const group of await userGroups(signedIn(request))) {
    const members = await new Parse.Query('GroupMembers').equalTo('groupObjectId', group.id).count(master);
    rows.push({ groupObjectId: group.id, groupName: group.get('groupName'), groupMembers: members });
  }
  return rows;
});

Parse.Cloud.define('getGroupMembers', async request => {
  const memberships = await findAll('GroupMembers', q => q.equalTo('groupObjectId', request.params.groupId));
  const names = await usernames(memberships.map(m => m.get('memberUserObjectId')));
  return memberships.map(m => ({ username: names[m.get('memberUserObjectId')], objectId: m.get('memberUserObjectId') }));
});

Parse.Cloud.define('saveGroupChallenge', async request => {
  const { challengeId, members, groupId } = request.params;
  signedIn(request);
  const entered = await new Parse.Query('GroupChallenge').equalTo('challengeId', challengeId).equalTo('groupId', groupId).first(master);
  if (entered) {
    throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'This gang has already entered this challenge.');
  }
  const groupName = (await getById('Group', groupId)).get('groupName');
  const groupChallenge = await new Parse.Object('GroupChallenge', { challengeId, groupId, groupName, isPublic: false }).save(null, master);
  await Parse.Object.saveAll(members.map(member => emptyLineup(groupChallenge.id, member)), master);
  return 'Group challenge saved';
});

Parse.Cloud.define('getFriendsList', async request => {
  const me = signedIn(request).get('username');
  const rows = await Parse.Query.or(
    new Parse.Query('Friends').equalTo('userId', me),
    new Parse.Query('Friends').equalTo('friendId', me)).limit(10000).find(master);
  const other = row => (row.get('userId') === me ? row.get('friendId') : row.get('userId'));
  const users = await findAll(Parse.User, q => q.containedIn('username', rows.map(other)));
  const byName = Object.fromEntries(users.map(user => [user.get('username'), user]));
  return rows.filter(row => byName[other(row)]).map(row => ({
    username: other(row),
    handShakeFlag: row.get('handShakeFlag'),
    profilePic: byName[other(row)].get('profilePic') || null,
    objectId: byName[other(row)].id,
  }));
});

Parse.Cloud.define('getUsers', async () => {
  const users = await findAll(Parse.User, q => q.ascending('username'));
  return users.map(user => ({ username: user.get('username') }));
});

Parse.Cloud.define('deleteGroup', async request => {
  const group = await getById('Group', request.params.groupId);
  if (group.get('groupAdminUserObjectId') !== signedIn(request).id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the gang leader can delete the gang.');
  }
  await setMembers(group, []);
  await group.destroy(master);
  return 'Gang deleted';
});

Parse.Cloud.define('getUserGroupsInfo', async request => {
  const groups = await userGroups(signedIn(request));
  return groups.map(group => ({
    groupName: group.get('groupName'),
    objectId: group.id,
    groupAdminUserObjectId: group.get('groupAdminUserObjectId'),
    groupIcon: group.get('groupIcon'),
  }));
});

Parse.Cloud.define('saveGroupSelection', async request => {
  const { groupImage, groupName, groupMembers, groupObjectId } = request.params;
  const user = signedIn(request);
  const group = groupObjectId
    ? await getById('Group', groupObjectId)
    : new Parse.Object('Group', { groupName, groupAdminUserObjectId: user.id });
  if (groupImage) {
    group.set('groupIcon', await new Parse.File('groupIcon.png', { base64: groupImage.base64 }).save(master));
  }
  await group.save(null, master);
  await setMembers(group, groupMembers);
  return 'Gang saved';
});

Parse.Cloud.define('getLeaderboard', async () => {
  const rows = [];
  const pointsOf = {};
  for (const groupChallenge of await findAll('GroupChallenge', () => {})) {
    const challenge = await getById('Challenge', groupChallenge.get('challengeId'));
    pointsOf[challenge.id] = pointsOf[challenge.id] || await pointsByPlayer(challenge.id);
    const selections = await entrants(groupChallenge.id);
    const names = await usernames(selections.map(s => s.get('userId')));
    for (const selection of selections) {
      rows.push({
        memberId: selection.get('userId'),
        memberUserName: names[selection.get('userId')],
        memberPoints: memberPoints(selection, pointsOf[challenge.id]),
        memberGroupChallengeId: groupChallenge.id,
        memberChallengeId: challenge.id,
        memberChallengeName: challenge.get('challengeName'),
        memberChallengeStartDate: challenge.get('challengeStartDate'),
        memberChallengeEndDate: challenge.get('challengeEndDate'),
      });
    }
  }
  return rows.sort((a, b) => b.memberPoints - a.memberPoints);
});

Parse.Cloud.define('getHistoryGroupChallengeInfo', async request => {
  return userGroupChallenges(signedIn(request), true);
});

Parse.Cloud.define('getPrivateGroupChallengeInfo', async request => {
  return userGroupChallenges(signedIn(request), false);
});

Parse.Cloud.define('getPublicGroupChallengeInfo', async request => {
  const user = signedIn(request);
  const rows = [];
  for (const groupChallenge of await findAll('GroupChallenge', q => q.equalTo('isPublic', true))) {
    const challenge = await getById('Challenge', groupChallenge.get('challengeId'));
    if (challenge.get('challengeActive') !== 'Y') {
      continue;
    }
    const selections = await entrants(groupChallenge.id);
    rows.push({
      challengeId: challenge.id,
      challengeName: challenge.get('challengeName'),
      groupChallengeId: groupChallenge.id,
      groupChallengeBet: groupChallenge.get('groupChallengeBet'),
      groupChallengeCount: selections.length,
      groupChallengeTotal: groupChallenge.get('groupChallengeTotal'),
      groupChallengePayout: groupChallenge.get('groupChallengePayout'),
      challengeCutoff: challenge.get('challengeCutoff'),
      challengeStartDate: challenge.get('challengeStartDate'),
      challengeEndDate: challenge.get('challengeEndDate'),
      challengeActive: challenge.get('challengeActive'),
      userAlreadyPresent: selections.some(s => s.get('userId') === user.id) ? 'Y' : 'N',
      groupName: groupChallenge.get('groupName'),
    });
  }
  return rows;
});

Parse.Cloud.define('savePublicGroupChallenge', async request => {
  const user = signedIn(request);
  const groupChallenge = await getById('GroupChallenge', request.params.groupChallengeId);
  const challenge = await getById('Challenge', groupChallenge.get('challengeId'));
  const selections = await entrants(groupChallenge.id);
  if (selections.length >= groupChallenge.get('groupChallengeTotal')) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Sorry, this challenge is full.');
  }
  if (challenge.get('challengeCutoff') <= new Date()) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Sorry, entries for this challenge have closed.');
  }
  await emptyLineup(groupChallenge.id, user.id).save(null, master);
  await bumpCounter('PublicGroupChallenge');
  return 'Entered';
});

Parse.Cloud.define('getPlayerListForChallenge', async request => {
  const matches = await findAll('Match', q => q.equalTo('challengeId', request.params.challengeId));
  const matchesOf = {};
  for (const match of matches) {
    for (const team of [match.get('homeTeamNameShort'), match.get('visitingTeamNameShort')]) {
      matchesOf[team] = (matchesOf[team] || 0) + 1;
    }
  }
  const players = await findAll('Player', q => q.containedIn('playerTeamShort', Object.keys(matchesOf)).ascending('playerName'));
  return players.map(player => ({
    playerName: player.get('playerName'),
    playingRole: player.get('playingRole'),
    salary: player.get('salary'),
    playerId: player.id,
    playerMatches: matchesOf[player.get('playerTeamShort')],
    playerTeamShort: player.get('playerTeamShort'),
  }));
});

async function selectionOf(groupChallengeId, userId) {
  const selection = await new Parse.Query('UserSelection').equalTo('groupChallengeId', groupChallengeId).equalTo('userId', userId).first(master);
  if (!selection) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No entry in this challenge.');
  }
  return selection;
}

Parse.Cloud.define('getUserSelection', async request => {
  const { groupChallengeId, userId } = request.params;
  const selection = await selectionOf(groupChallengeId, userId || signedIn(request).id);
  const groupChallenge = await getById('GroupChallenge', groupChallengeId);
  const points = await pointsByPlayer(groupChallenge.get('challengeId'));
  return SLOT_ROLES.map((role, slot) => ({
    playerName: selection.get('playerNames')[slot],
    playerRole: role,
    playerSalary: selection.get('playerSalaries')[slot],
    playerId: selection.get('playerIds')[slot],
    playerPoints: slotPoints(selection, slot, points),
  }));
});

Parse.Cloud.define('saveUserSelection', async request => {
  const { groupChallengeId, playerIds, playerNames, playerSalaries } = request.params;
  const selection = await selectionOf(groupChallengeId, signedIn(request).id);
  selection.set({ playerIds, playerNames, playerSalaries });
  await selection.save(null, master);
  return 'Players saved';
});

Parse.Cloud.define('getPlayerScoreboard', async request => {
  const { playerId, challengeId } = request.params;
  const matches = await findAll('Match', q => q.equalTo('challengeId', challengeId));
  const scores = await findAll('PlayerScore', q => q.equalTo('playerId', playerId).containedIn('match', matches).include('match'));
  const keys = ['battingBalls', 'battingRuns', 'battingFours', 'battingSixers', 'bowlingOvers', 'bowlingMaidens',
    'bowlingRuns', 'bowlingWickets', 'fieldingCatches', 'fieldingRunOuts', 'fieldindStumps', 'isMom', 'totalPoints'];
  return scores
    .sort((a, b) => a.get('match').get('matchNumber') - b.get('match').get('matchNumber'))
    .map(score => Object.assign(Object.fromEntries(keys.map(key => [key, score.get(key)])), {
      matchNumber: score.get('match').get('matchNumber'),
      match: score.get('match'),
    }));
});

Parse.Cloud.define('getUserChallengePoints', async request => {
  const groupChallenge = await getById('GroupChallenge', request.params.groupChallengeId);
  const points = await pointsByPlayer(groupChallenge.get('challengeId'));
  const selections = await entrants(groupChallenge.id);
  const names = await usernames(selections.map(s => s.get('userId')));
  const rows = selections
    .map(selection => ({
      memberId: selection.get('userId'),
      memberUserName: names[selection.get('userId')],
      memberPoints: memberPoints(selection, points),
      memberPayout: '',
    }))
    .sort((a, b) => b.memberPoints - a.memberPoints);
  if (groupChallenge.get('isPublic') && rows.length > 0) {
    rows[0].memberPayout = ' ($' + groupChallenge.get('groupChallengeBet') * rows.length + ')';
  }
  return rows;
});

// New scores change members' points: screens showing them reload on this counter.
Parse.Cloud.afterSave('PlayerScore', async () => {
  await bumpCounter('UserPoints');
});
